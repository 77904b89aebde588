/*
 * Keeps a progress record for each download task and passes task events through two optional
 * hooks. The a_2 interceptor sees each event first, and the b listener gets it only when no
 * interceptor is set or the interceptor returns false. Records are held in a c store built from
 * the factory given to the constructor. The info-ready call a(task, BreakpointInfo, boolean)
 * creates a task's record and should come first. Block-progress and block-end calls look the
 * record up and do nothing when none is found, and the end call removes it.
 */
package com.liulishuo.okdownload.core.g.a;

import android.util.SparseArray;

import com.liulishuo.okdownload.core.cause.EndCause;

public class a<T extends a.c> {
    b a;
    private a_2 b;
    private final com.liulishuo.okdownload.core.g.a.c<T> c;

    public interface a_2 {
        boolean a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, c info);

        boolean a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long increment, c info);

        boolean a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean resetBlockInfo, c info);

        boolean a(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, c info);
    }

    /**
     * Per-task record: a holds the block info, b the running total offset, c the current offset of
     * each block by index, and d the task id returned by a().
     */
    public static class c implements com.liulishuo.okdownload.core.g.a.c.a {
        com.liulishuo.okdownload.core.breakpoint.BreakpointInfo a;
        long b;
        SparseArray<Long> c;
        private final int d;

        public c(int id) {
            this.d = id;
        }

        @Override // com.liulishuo.okdownload.core.g.a.c.a
        public int a() {
            return d;
        }

        @Override // com.liulishuo.okdownload.core.g.a.c.a
        public void a(com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo) {
            // Copies the offsets at the moment the block info is applied. For two blocks at 100
            // and 50 with a total offset of 150, c becomes {0: 100, 1: 50} and b becomes 150.
            // Later progress calls change these copies, not blockInfo.
            this.a = blockInfo;
            this.b = blockInfo.getTotalOffset();
            SparseArray<Long> table = new SparseArray<>();
            int length = blockInfo.getBlockCount();
            for (int i = 0; i < length; i++) {
                com.liulishuo.okdownload.core.breakpoint.BlockInfo block = blockInfo.getBlock(i);
                table.put(i, Long.valueOf(block.getCurrentOffset()));
            }
            this.c = table;
        }
    }

    public interface b {
        void a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo block);

        void a(com.liulishuo.okdownload.DownloadTask task, long totalLength);

        void a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean resetBlockInfo, c info);

        void a(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, c info);

        void d(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long offset);
    }

    public a(com.liulishuo.okdownload.core.g.a.c.b<T> factory) {
        this.c = new com.liulishuo.okdownload.core.g.a.c<>(factory);
    }

    public void a(b listener) {
        this.a = listener;
    }

    public void a(a_2 interceptor) {
        this.b = interceptor;
    }

    /**
     * Block-end event. The listener receives the finished block's BlockInfo, taken from the
     * record's block info.
     */
    public void a(com.liulishuo.okdownload.DownloadTask task, int blockIndex) {
        T info = this.c.b(task, task.getInfo());
        if (info != null) {
            a_2 interceptor = this.b;
            if (interceptor == null || !interceptor.a(task, blockIndex, info)) {
                b listener = this.a;
                if (listener != null) {
                    listener.a(task, blockIndex, info.a.getBlock(blockIndex));
                }
            }
        }
    }

    public void a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long increment) {
        // Offsets are updated before the interceptor is asked, so they stay current even when it
        // takes the event. With block 1 at 50, a total of 150 and an increment of 20, block 1
        // becomes 70 and the total 170. The listener then gets d(task, 1, 70) followed by a(task,
        // 170). The record's offset table has to hold blockIndex, which it does once block info
        // has been applied.
        T info = this.c.b(task, task.getInfo());
        if (info != null) {
            long currentOffset = info.c.get(blockIndex).longValue() + increment;
            info.c.put(blockIndex, currentOffset);
            info.b += increment;
            a_2 interceptor = this.b;
            if (interceptor == null || !interceptor.a(task, blockIndex, increment, info)) {
                b listener = this.a;
                if (listener != null) {
                    listener.d(task, blockIndex, currentOffset);
                    this.a.a(task, info.b);
                }
            }
        }
    }

    public void a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean resetBlockInfo) {
        // Always builds a new record through the store, applying blockInfo when it is not null,
        // and hands that record to the interceptor or the listener.
        T info = this.c.a(task, blockInfo);
        a_2 interceptor = this.b;
        if (interceptor == null || !interceptor.a(task, blockInfo, resetBlockInfo, info)) {
            b listener = this.a;
            if (listener != null) {
                listener.a(task, blockInfo, resetBlockInfo, info);
            }
        }
    }

    public synchronized void a(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause) {
        // Synchronized end event. The store removes the task's record, or builds a fresh one if
        // none is stored, so both hooks receive a record.
        T info = this.c.c(task, task.getInfo());
        if (this.b == null || !this.b.a(task, cause, realCause, info)) {
            if (this.a != null) {
                this.a.a(task, cause, realCause, info);
            }
        }
    }
}
