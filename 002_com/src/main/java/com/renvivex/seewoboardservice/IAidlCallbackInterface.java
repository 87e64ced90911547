/*
 * Binder IPC callback through which a service pushes pointer motion samples and topic messages
 * back to a client. The client subclasses Stub, whose constructor attaches it under the
 * descriptor, and hands it over as a binder; the other process wraps that binder with asInterface
 * into a Proxy, whose calls parcel the arguments and transact, and Stub.onTransact unpacks them
 * and invokes onMotion or onMessage. Each call blocks until the client returns and rethrows any
 * exception it reported.
 */
package com.renvivex.seewoboardservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlCallbackInterface extends IInterface {
    void onMotion(float x, float y, float action, int eventTime) throws RemoteException;

    void onMessage(String topic, String message) throws RemoteException;

    abstract public static class Stub extends Binder implements IAidlCallbackInterface {
        private static final String DESCRIPTOR = "com.renvivex.seewoboardservice.IAidlCallbackInterface";

        public Stub() {
            // Attaching makes asInterface in the same process return this Stub itself, so local
            // calls skip parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder from another process gets a new Proxy.
         */
        public static IAidlCallbackInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                return iin != null && iin instanceof IAidlCallbackInterface ? (IAidlCallbackInterface)iin : new Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                    // Reads x, y, action and eventTime in exactly the order the Proxy writes them;
                    // a change on one side must be mirrored on the other.
                    float x = data.readFloat();
                    float y = data.readFloat();
                    float action = data.readFloat();
                    int eventTime = data.readInt();
                    this.onMotion(x, y, action, eventTime);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                    String topic = data.readString();
                    String message = data.readString();
                    this.onMessage(topic, message);
                    reply.writeNoException();
                    return true;
                }
                // Answers the Binder interface-descriptor query with the descriptor string only.
                case 1598968902:
                    reply.writeString("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The Stub itself is the binder handed to other processes.
         */
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAidlCallbackInterface {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onMotion(float x, float y, float action, int eventTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                    _data.writeFloat(x);
                    _data.writeFloat(y);
                    _data.writeFloat(action);
                    _data.writeInt(eventTime);
                    // Code 1 selects onMotion and 2 onMessage in onTransact; flags 0 wait for the
                    // reply, and readException rethrows what the client reported.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMessage(String topic, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.renvivex.seewoboardservice.IAidlCallbackInterface");
                    _data.writeString(topic);
                    _data.writeString(message);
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
