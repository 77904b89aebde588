/*
 * Writes lines to a file: the constructor creates parent directories and opens the path for
 * overwrite, with autoflush on println.
 */
package com.quaneto.tools.log;

import com.quaneto.tools.FileUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 日志文件写入类
 */
final class LogWriter {

    private final String path;
    private PrintWriter writer;

    LogWriter(String path) {
        this.path = path;
        try {
            FileUtils.makeDirs(FileUtils.getParentPath(path));
            // Passing false truncates an existing file, and true makes each println flush.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(path, false)), true);
        } catch (IOException e) {
            // If opening fails, writer stays null, and flush, println and close all do nothing.
            e.printStackTrace();
        }
    }

    public void flush() {
        if (writer != null)
            writer.flush();
    }

    public void println(Object value) {
        if (writer != null)
            writer.println(value);
    }

    public void close() {
        if (writer != null) {
            writer.flush();
            writer.close();
        }
    }

}
