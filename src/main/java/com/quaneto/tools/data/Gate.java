/*
 * Runs a pending Runnable once the gate opens. The gate is open when every slot in a fixed flag
 * array is set, or when the optional condition reports satisfied. setRunnable runs the task at
 * once if the gate is already open; otherwise markReady runs it when the last flag is set. After
 * running, the task is dropped, so it runs only once.
 */
package com.quaneto.tools.data;

/**
 * 只通过的监视器
 */
public class Gate {

    private final boolean[] flags;
    private Runnable pending;
    private GateCondition condition;

    public Gate(int size) {
        this.flags = new boolean[size];
    }

    public void setRunnable(Runnable runnable) {
        this.pending = runnable;
        if (isReady() && runnable != null) {
            runnable.run();
            pending = null;
        }
    }

    /**
     * With zero slots the loop finds no unset flag, so the gate starts open.
     */
    public boolean isReady() {
        boolean isReady = false;
        if (this.flags != null) {
            isReady = true;
            for (boolean flag : this.flags) {
                if (!flag) isReady = false;
            }
        }
        if (this.condition != null) isReady |= this.condition.isSatisfied();
        return isReady;
    }

    public boolean markReady(int index) {
        boolean isReady = false;
        if (this.flags != null) {
            this.flags[index] = true;
            isReady = true;
            for (boolean flag : this.flags) {
                if (!flag) isReady = false;
            }
        }
        if (this.condition != null) isReady |= this.condition.isSatisfied();
        if (isReady && this.pending != null) {
            this.pending.run();
            this.pending = null;
        }
        return isReady;
    }


    public void reset() {
        if (this.flags != null) {
            for (int i = 0; i < this.flags.length; i++) {
                this.flags[i] = false;
            }
        }
    }

    public interface GateCondition {
        boolean isSatisfied();
    }
}
