/*
 * Holds the maximum number of polls and the pause between them in milliseconds; both factories use
 * 2000 ms, and the default uses Integer.MAX_VALUE polls.
 */
package com.quaneto.tools.polling;

public class PollConfig {

    final int maxPolls;
    final int intervalMillis;

    public PollConfig(int maxPolls, int intervalMillis) {
        this.maxPolls = maxPolls;
        this.intervalMillis = intervalMillis;
    }

    public static PollConfig createDefault() {
        return create(Integer.MAX_VALUE);
    }

    public static PollConfig create(int maxPolls) {
        return new PollConfig(maxPolls, 2000);
    }
}
