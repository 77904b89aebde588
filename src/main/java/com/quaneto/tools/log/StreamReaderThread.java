/*
 * Reads in the background, appending every line of a stream to a list supplied by the caller, then
 * calls onFinish when the stream ends or reading throws.
 */
package com.quaneto.tools.log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

final class StreamReaderThread extends Thread {

    private InputStream stream;
    private List<String> lines;
    private Runnable onFinish;

    StreamReaderThread(InputStream stream, List<String> lines, Runnable onFinish) {
        this.stream = stream;
        this.lines = lines;
        this.onFinish = onFinish;
    }

    @Override
    public void run() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                lines.add(temp);
            }
            onFinish.run();
        } catch (Throwable tr) {
            // Runs the callback on failure too, so the waiting caller still proceeds with the
            // lines read so far.
            onFinish.run();
        }
    }
}
