/*
 * Runs as a bound service that writes received log lines to a file. onBind picks the file, opens a
 * LogWriter and writes the static pendingLog buffer first. LogBinder then appends each line sent
 * over the binder, and its setClosing flushes or closes the file. Unbinding stops the service
 * unless the intent asks to stay alive, and onDestroy closes the file and kills this process.
 */
package com.quaneto.tools.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quaneto.tools.StorageVolumes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class LogService extends Service {

    private static final StringBuilder pendingLog = new StringBuilder();

    private String logFile;
    private LogWriter logWriter;
    private LogBinder binder = new LogBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // "com.tzsp.log.file=path"
        logFile = intent.getStringExtra("com.tzsp.log.file");
        if (TextUtils.isEmpty(logFile)) {
            // Without the extra, the file goes under external storage in a folder named after the
            // package, one file per day, e.g. <storage>/<package>/<yyyy-MM-dd>.log; LogWriter
            // truncates an existing file.
            logFile = StorageVolumes.getExternalStorage().getAbsolutePath() + File.separator
                    + getPackageName() + File.separator + new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault()).format(Calendar.getInstance().getTime()) + ".log";
        }
        logWriter = new LogWriter(logFile);
        logWriter.println(pendingLog.toString());
        pendingLog.delete(0, pendingLog.length());
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logWriter.close();
        // Kills the process hosting this service after the writer is closed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        pendingLog.delete(0, pendingLog.length()); // 断开后清空等待列表
        // Without alive=true in the unbinding intent, stopSelf ends the service, which leads to
        // onDestroy.
        if (!intent.getBooleanExtra("alive", false))
            stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * 远程服务
     */
    class LogBinder extends ILogAidlInterface.Stub {

        @Override
        public void log(String message) throws RemoteException {
            if (logWriter != null)
                logWriter.println(message);
        }

        @Override
        public void logDetailed(int pid, long timestamp, boolean isError, float num1, double num2, String name) throws RemoteException {
        }

        @Override
        public void setClosing(boolean closing) throws RemoteException {
            if (logWriter == null)
                return;

            if (closing)
                logWriter.close();
            else
                logWriter.flush();
        }
    }
}
