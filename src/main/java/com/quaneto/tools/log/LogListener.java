/*
 * Acts as the client side of the log service binding. Once connected, it forwards formatted lines
 * across the ILogAidlInterface binder; before that, log and setClosing do nothing. On connect it
 * first sends whatever text pendingLog holds, and on disconnect it drops the service reference.
 */
package com.quaneto.tools.log;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class LogListener implements ServiceConnection {

    private Logger logger;
    private Application app;
    private LogLevel level;
    private ILogAidlInterface service;
    private StringBuilder pendingLog;

    void log(String tag, LogLevel level, String message) {
        // Drops messages whose level ranks below the configured one by ordinal; with INFO set,
        // VERBOSE (0) is skipped and ERROR (4) is sent.
        if (this.level.ordinal() > level.ordinal())
            return;

        try {
            if (service != null)
                service.log(LogFormatter.format(app, tag, level) + message);
        } catch (RemoteException tr) {
            tr.printStackTrace();
        }
    }

    void setClosing(boolean closing) {
        try {
            if (service != null)
                service.setClosing(closing);
        } catch (RemoteException tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        logger.error("Log Service connected");
        service = ILogAidlInterface.Stub.asInterface(iBinder); // 代理模式，iBinder为服务端返回的binder

        if (pendingLog.length() > 0) {
            try {
                service.log(pendingLog.toString());
            } catch (RemoteException tr) {
                tr.printStackTrace();
            }
            // Cleared even if the send threw, so that text is not retried.
            pendingLog.delete(0, pendingLog.length());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        logger.error("Log Service disconnected");
        service = null;
    }
}
