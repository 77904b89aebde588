/*
 * Adds download speed to the progress events of a. It serves as the record factory for a's store,
 * producing b_2 records that carry one SpeedCalculator per block and one for the whole task, and
 * also as a's interceptor. Each intercepted event updates or ends the matching calculators and
 * goes to this class's own listener. Every handler returns true, so a's b listener never receives
 * these events while this object is the interceptor. The record casts require the store to have
 * been built with this factory.
 */
package com.liulishuo.okdownload.core.g.a;

import android.util.SparseArray;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.SpeedCalculator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings({"BC"})
public class b implements com.liulishuo.okdownload.core.g.a.a.a_2, c.b {
    private a a;

    // The per-block and overall SpeedCalculator instances are created only when blockInfo is
    // applied, one per block index.
    public static class b_2 extends com.liulishuo.okdownload.core.g.a.a.c {
        /**
         * e maps each block index to that block's calculator, while d measures all blocks
         * together.
         */
        SparseArray<SpeedCalculator> e;
        SpeedCalculator d;

        public b_2(int id) {
            super(id);
        }

        /**
         * Valid only after block info has been applied, because e is created at that point.
         */
        public SpeedCalculator a(int blockIndex) {
            return this.e.get(blockIndex);
        }

        @Override // com.liulishuo.okdownload.core.g.a.a.c, com.liulishuo.okdownload.core.g.a.c.a
        public void a(com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo) {
            // The parent copies the offsets first. Fresh calculators then replace any earlier
            // ones, so applying block info again restarts speed measurement.
            super.a(blockInfo);
            this.d = new SpeedCalculator();
            this.e = new SparseArray<>();
            int length = blockInfo.getBlockCount();
            for (int i = 0; i < length; i++) {
                this.e.put(i, new SpeedCalculator());
            }
        }
    }

    public interface a {
        void a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset, SpeedCalculator blockSpeed);

        void a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo block, SpeedCalculator blockSpeed);

        void a(com.liulishuo.okdownload.DownloadTask task, long totalLength, SpeedCalculator allBlockSpeed);

        void a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean resetBlockInfo, b_2 record);

        void a(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator allBlockSpeed);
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
    public boolean a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long increment,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        // a calls this after adding the increment to the record, so info.c and info.b already
        // include it. If block 1 moves from 50 to 70 and the total to 170, the listener gets
        // (task, 1, 70, block speed) and then (task, 170, overall speed). It returns true even
        // with no listener, so a's own listener is skipped.
        b_2 recordToUse = (b_2) info;
        // The increment feeds both the block's SpeedCalculator and the overall one before the
        // listener reads them.
        recordToUse.e.get(blockIndex).downloading(increment);
        recordToUse.d.downloading(increment);
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        listener.a(task, blockIndex, info.c.get(blockIndex).longValue(), recordToUse.a(blockIndex));
        this.a.a(task, info.b, recordToUse.d);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo blockInfo, boolean resetBlockInfo,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        // The record is passed as a b_2 so the listener can read its calculators.
        listener.a(task, blockInfo, resetBlockInfo, (b_2) info);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause,
            com.liulishuo.okdownload.core.g.a.a.c info) {
        // Only the overall calculator is ended here, not the per-block ones.
        b_2 recordToUse = (b_2) info;
        final SpeedCalculator allSpeed;
        // d is null when blockInfo was never applied, as when the end call built a fresh record,
        // so a new SpeedCalculator is passed instead.
        if (recordToUse.d != null) {
            recordToUse.d.endTask();
            allSpeed = recordToUse.d;
        } else {
            allSpeed = new SpeedCalculator();
        }
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        // The listener receives only the overall speed, not any per-block calculator.
        listener.a(task, cause, realCause, allSpeed);
        return true;
    }

    @Override // com.liulishuo.okdownload.core.g.a.a.a_2
    public boolean a(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.g.a.a.c info) {
        b_2 recordToUse = (b_2) info;
        // The block's SpeedCalculator is finished with endTask() before the listener reads it.
        recordToUse.e.get(blockIndex).endTask();
        a listener = this.a;
        if (listener == null) {
            return true;
        }
        // The listener receives the block's BlockInfo from the record together with that block's
        // finished calculator.
        listener.a(task, blockIndex, info.a.getBlock(blockIndex), recordToUse.a(blockIndex));
        return true;
    }
}
