/*
 * One-shot flag that lets threads wait, with or without a timeout, until another thread signals;
 * reset rearms it.
 */
package com.quaneto.tools.media.codec;

public final class Signal
{
  private volatile boolean signaled = false;

  public void await() {
    synchronized (this) {
      while (true) {
        if (this.signaled)
          return;
        try
        {
          wait();
        } catch (InterruptedException e) {
          // keep waiting until signaled
        }
      }
    }
  }

  /**
   * A timeout of zero or less waits with no limit. The loop re-reads the clock after each wake, so
   * early wakeups keep waiting until the flag is set or the deadline passes.
   */
  public void awaitTimeout(long timeoutMillis) {
    if (timeoutMillis > 0L) {
      synchronized (this) {
        long now = System.currentTimeMillis();
        long deadline = now + timeoutMillis;
        while (!this.signaled && now < deadline) {
          long remaining = deadline - now;
          try {
            wait(remaining);
          }
          catch (InterruptedException e) {
            // re-check the deadline below
          }
          now = System.currentTimeMillis();
        }
        return;
      }
    }

    await();
  }

  public void reset() {
    synchronized (this) {
      this.signaled = false;
      return;
    }
  }

  /**
   * Only the first signal after a reset calls notify, and notify wakes a single waiting thread.
   */
  public void signal() {
    synchronized (this) {
      boolean wasSignaled = this.signaled;
      this.signaled = true;
      if (!wasSignaled)
        notify();
    }
  }
}
