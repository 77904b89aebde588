package com.liulishuo.okdownload.core.g.a;

import android.util.SparseArray;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.g;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings({"BC"})
public class b implements com.liulishuo.okdownload.core.g.a.a.a_2, c.b {
    private a a;

    // The per-block and overall g instances are created only when blockInfo is applied, one per
    // block index.
    public static class b_2 extends com.liulishuo.okdownload.core.g.a.a.c {
        SparseArray<g> e;
        g d;

        public b_2(int id) {
            super(id);
        }

        public g a(int blockIndex) {
            return this.e.get(blockIndex);
        }

        @Override // com.liulishuo.okdownload.core.g.a.a.c, com.liulishuo.okdownload.core.g.a.c.a
        public void a(com.liulishuo.okdownload.core.a.b blockInfo) {
            super.a(blockInfo);
            this.d = new g();
            this.e = new SparseArray<>();
            int length = blockInfo.e();
            for (int i = 0; i < length; i++) {
                this.e.put(i, new g());
            }
        }
    }

    public interface a {
        void a(com.liulishuo.okdownload.c task, int blockIndex, long currentOffset, g blockSpeed);

        void a(com.liulishuo.okdownload.c task, int blockIndex, com.liulishuo.okdownload.core.a.a block, g blockSpeed);

        void a(com.liulishuo.okdownload.c task, long totalLength, g allBlockSpeed);

        void a(com.liulishuo.okdownload.c task, com.liulishuo.okdownload.core.a.b blockInfo, boolean resetBlockInfo, b_2 record);

        void a(com.liulishuo.okdownload.c task, EndCause cause, Exception realCause, g allBlockSpeed);
    }

    public b_2 a(int id) {
        return new b_2(id);
    }

    @Override // com.liulishuo.okdownload.core.g.a.c.b
    public c.a b(int id) {
        return a(id);
    }

    public void a(a listener) {
        this.a = listener;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.c task, int blockIndex, long increment,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        // This cast holds only when the handler's factory is this class.
        b_2 recordToUse = (b_2) info;
        // The increment feeds both the block's g and the overall g before the listener reads them.
        recordToUse.e.get(blockIndex).a(increment);
        recordToUse.d.a(increment);
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        // The offset passed is the running total already updated by a before this call.
        listener.a(task, blockIndex, info.c.get(blockIndex).longValue(), recordToUse.a(blockIndex));
        this.a.a(task, info.b, recordToUse.d);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.c task, com.liulishuo.okdownload.core.a.b blockInfo, boolean resetBlockInfo,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        listener.a(task, blockInfo, resetBlockInfo, (b_2) info);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.c task, EndCause cause, Exception realCause,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        b_2 recordToUse = (b_2) info;
        final g allSpeed;
        // d is null when blockInfo was never applied, as when the end call built a fresh record,
        // so a new g is passed instead.
        if (recordToUse.d != null) {
            recordToUse.d.b();
            allSpeed = recordToUse.d;
        } else {
            allSpeed = new g();
        }
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        listener.a(task, cause, realCause, allSpeed);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.c task, int blockIndex, com.liulishuo.okdownload.core.g.a.a.c info) {
        b_2 recordToUse = (b_2) info;
        // The block's g is finished with b() before the listener reads it.
        recordToUse.e.get(blockIndex).b();
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        listener.a(task, blockIndex, info.a.a(blockIndex), recordToUse.a(blockIndex));
        return true;
    }
}
