/*
 * Binder IPC contract for sending a topic and message to a service, optionally with a callback
 * binder for replies. A caller gets an instance from Stub.asInterface; for a remote binder this is
 * a Proxy that writes the interface token and arguments into a Parcel and transacts, and on the
 * service side Stub.onTransact checks the token, reads the arguments in the same order and calls
 * the concrete implementation. Both calls are synchronous and rethrow exceptions the service
 * reports.
 */
package com.renvivex.seewoboardservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlCallInterface extends IInterface {
    void sendMessage(String topic, String message) throws RemoteException;

    void sendMessageWithCallback(String topic, String message, IAidlCallbackInterface callback) throws RemoteException;

    public abstract static class Stub extends Binder implements IAidlCallInterface {

        /**
         * Returns null for a null binder, the local object when one is attached under this
         * descriptor, and otherwise a new Proxy around the binder.
         */
        public static IAidlCallInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.renvivex.seewoboardservice.IAidlCallInterface");
                return iin != null && iin instanceof IAidlCallInterface ? (IAidlCallInterface)iin : new Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 must match the codes the Proxy passes to transact, and each case must
            // read in the order the Proxy writes.
            switch(code) {
                case 1: {
                    data.enforceInterface("com.renvivex.seewoboardservice.IAidlCallInterface");
                    String topic = data.readString();
                    String message = data.readString();
                    this.sendMessage(topic, message);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.renvivex.seewoboardservice.IAidlCallInterface");
                    String topic = data.readString();
                    String message = data.readString();
                    // A null callback arrives as a null binder and reaches the implementation as
                    // null.
                    IAidlCallbackInterface callback = com.renvivex.seewoboardservice.IAidlCallbackInterface.Stub.asInterface(data.readStrongBinder());
                    this.sendMessageWithCallback(topic, message, callback);
                    reply.writeNoException();
                    return true;
                }
                // Answers the Binder interface-descriptor query with the descriptor string and
                // nothing else.
                case 1598968902:
                    reply.writeString("com.renvivex.seewoboardservice.IAidlCallInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAidlCallInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void sendMessage(String topic, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.renvivex.seewoboardservice.IAidlCallInterface");
                    _data.writeString(topic);
                    _data.writeString(message);
                    // Flags 0 make this a blocking two-way call; readException rethrows any
                    // exception the service wrote into the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void sendMessageWithCallback(String topic, String message, IAidlCallbackInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.renvivex.seewoboardservice.IAidlCallInterface");
                    _data.writeString(topic);
                    _data.writeString(message);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
