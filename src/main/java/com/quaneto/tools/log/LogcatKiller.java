/*
 * Finds logcat processes run by this process's user and kills them. scanProcesses runs `ps`, and a
 * StreamReaderThread collects its output lines. When reading ends, killLogcat parses the rows,
 * matches users, kills matching logcat pids, destroys the ps process and runs the finished
 * callback.
 */
package com.quaneto.tools.log;

import android.content.Context;
import android.text.TextUtils;

import com.quaneto.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public final class LogcatKiller {

    private static final Logger logger = Logger.forClass(LogcatKiller.class);

    public static void killOldLogcat(final Context context) {

        scanProcesses(context, () -> noop());
        // Runs on this thread right after the scan starts, without waiting for the background
        // reader to finish.
        Logger.release(context);
    }

    private static void scanProcesses(Context context, final Runnable finished)
    {
        final String processName = SystemUtils.getCurrentProcessName(context);
        final List<String> lines = new ArrayList<>();
        Process tempProcess = null;
        try {
            tempProcess = Runtime.getRuntime().exec("ps");

            try { // 在子线程中读取ps的输出
                final Process finalTempProcess = tempProcess;
                new StreamReaderThread(tempProcess.getInputStream(), lines, new Runnable() {
                    @Override
                    public void run() {
                        killLogcat(lines, processName, finalTempProcess, finished);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tempProcess != null) {
                try {
                    tempProcess.destroy();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // When ps cannot be started, the callback still runs here.
            finished.run();
        }
    }

    private static void killLogcat(List<String> lines, String processName, Process tempProcess, Runnable finished) {

        List<ProcessInfo> all = new ArrayList<>();
        // Starts at 1 to skip the ps header row.
        for (int i = 1; i < lines.size(); ++i)
        {
            // Splitting on single spaces leaves empty tokens where columns are padded; dropping
            // them keeps only the real fields.
            String[] tmp = lines.get(i).split(" ");
            List<String> res = new ArrayList<>();
            for (String s : tmp)
                if (!TextUtils.isEmpty(s))
                    res.add(s);
            // E.g. "u0_a12 4567 321 1024 512 0 0 S logcat" gives 9 fields: user u0_a12, pid 4567,
            // ppid 321, name logcat; rows of any other width are skipped.
            if (res.size() == 9) { // 只解析9个字段的行
                ProcessInfo tmpInfo = new ProcessInfo();
                tmpInfo.user = res.get(0);
                tmpInfo.pid = res.get(1);
                tmpInfo.ppid = res.get(2);
                tmpInfo.name = res.get(8);
                all.add(tmpInfo);
            }
        }

        String myUser = null;
        String myPid = String.valueOf(android.os.Process.myPid());
        // Finds this process's own row to learn its user; with no match, myUser stays null and
        // nothing is killed below.
        for (ProcessInfo info : all) {
            if (info.pid.equals(myPid)) {
                myUser = info.user;
            }
        }

        for (ProcessInfo info : all) {
            // toLowerCase makes the name match case-insensitive.
            if (info.name.toLowerCase().equals("logcat")) {
                // Compares the ps user column with the user running this process.
                if (info.user.equals(myUser)) {
                    android.os.Process.killProcess(Integer.parseInt(info.pid));
                }
            }
        }

        try {
            // Releases the finished ps process before the callback runs.
            tempProcess.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finished.run();
    }

    private static void noop() {
        // do nothing
    }

    static final class ProcessInfo {

        String user;
        String pid;
        String ppid;
        String name;

        @Override
        public String toString() {
            return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
        }
    }
}
