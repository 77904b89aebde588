/*
 * Defines a Binder IPC contract for sending log text to another process. A client calls
 * Stub.asInterface on a bound IBinder. Inside the same process it gets the Stub itself; otherwise
 * it gets a Proxy that writes each argument into a Parcel and calls transact. The Stub's
 * onTransact reads the Parcel back in the same order and calls the matching abstract method, which
 * a service subclass implements. Both sides share the descriptor and the transaction codes.
 */
package com.quaneto.tools.log;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILogAidlInterface extends IInterface {
    void log(String log) throws RemoteException;

    void logDetailed(int pid, long timestamp, boolean isError, float num1, double num2, String name) throws RemoteException;

    void setClosing(boolean closing) throws RemoteException;

    abstract class Stub extends Binder implements ILogAidlInterface {

        private static final String DESCRIPTOR = "com.quaneto.tools.log.ILogAidlInterface";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact must use the
         * same number for each method, or a call would reach the wrong method.
         */
        static final int TRANSACTION_logDetailed = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_log = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setClosing = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process returns it instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILogAidlInterface asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILogAidlInterface)
                return (ILogAidlInterface) iInterface; // 本地方法
            else
                return new Proxy(obj); // 远程代理
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            { // data为接收到的客户端发送过来的数据，reply要返回给客户端的数据
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_logDetailed:
                    // Checks the interface token that the Proxy wrote first; a mismatched token
                    // stops dispatch with an exception.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly: int, long, an int for the
                    // boolean (non-zero is true), float, double, then string.
                    logDetailed(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    // Marks the reply as exception-free, which Proxy's readException then
                    // consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_log:
                    data.enforceInterface(DESCRIPTOR);
                    log(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setClosing:
                    data.enforceInterface(DESCRIPTOR);
                    setClosing(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILogAidlInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void log(String log) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                { // transact的请求码需与服务端匹配，服务端据此确定要调用的方法
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(log);
                    // Flags 0 makes this a synchronous call, so transact blocks until the service
                    // fills the reply.
                    remote.transact(TRANSACTION_log, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply, and otherwise
                    // returns normally.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and go back to it even if transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logDetailed(int pid, long timestamp, boolean isError, float num1, double num2, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pid);
                    data.writeLong(timestamp);
                    // Booleans travel as 1 or 0 because onTransact decodes them with readInt() !=
                    // 0.
                    data.writeInt(isError ? 1 : 0);
                    data.writeFloat(num1);
                    data.writeDouble(num2);
                    data.writeString(name);
                    remote.transact(TRANSACTION_logDetailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void setClosing(boolean closing) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                { // transact的请求码需与服务端匹配，服务端据此确定要调用的方法
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(closing ? 1 : 0);
                    remote.transact(TRANSACTION_setClosing, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
