/*
 * Holds per-task records by task id and creates them through the factory d. The first record
 * created while the single slot a is empty goes into that slot, and the others go into the
 * SparseArray b. a(...) creates records, b(...) looks them up and c(...) removes them, with c(...)
 * building a fresh record when none is stored.
 */
package com.liulishuo.okdownload.core.g.a;

import android.util.SparseArray;

public class c<T extends c.a> {
    // model of the first task is kept outside the map
    volatile T a;
    /**
     * Read only by a(), where null counts as false.
     */
    private Boolean c;
    private final b<T> d;
    final SparseArray<T> b = new SparseArray<>();

    public interface a {
        int a();

        void a(com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo);
    }

    public interface b<T extends a> {
        T b(int id);
    }

    c(b<T> factory) {
        this.d = factory;
    }

    T a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo) {
        // The record is created outside the lock, then stored and given its block info inside it.
        // For example, in an empty store task 7's record takes slot a, and a later task 9's record
        // goes into the map under 9.
        T info = this.d.b(task.getId());
        synchronized (this) {
            if (this.a == null) {
                this.a = info;
            } else {
                this.b.put(task.getId(), info);
            }
            if (blockInfo != null) {
                info.a(blockInfo);
            }
        }
        return info;
    }

    /**
     * When this returns true, b(...) creates a missing record instead of returning null.
     */
    public boolean a() {
        return this.c != null && this.c.booleanValue();
    }

    T b(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo) {
        T info;
        int id = task.getId();
        synchronized (this) {
            // Slot a is checked under the lock. The map is checked only when the slot holds
            // another task or nothing.
            info = (this.a == null || this.a.a() != id) ? null : this.a;
        }
        if (info == null) {
            info = this.b.get(id);
        }
        // An unknown task gives null unless the flag read by a() is set.
        if (info == null && a()) {
            return a(task, blockInfo);
        }
        return info;
    }

    T c(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo) {
        T info;
        int id = task.getId();
        synchronized (this) {
            // If task 7 is in slot a, the slot is cleared so the next created record takes it. For
            // task 9, the map entry is read and removed.
            if (this.a == null || this.a.a() != id) {
                info = this.b.get(id);
                this.b.remove(id);
            } else {
                info = this.a;
                this.a = null;
            }
        }
        // A task that was never stored still gets a new record from the factory, with blockInfo
        // applied when it is given.
        if (info == null) {
            info = this.d.b(id);
            if (blockInfo != null) {
                info.a(blockInfo);
            }
        }
        return info;
    }
}
