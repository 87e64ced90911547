/*
 * Binder IPC contract by which a client registers or unregisters download listeners and asks a
 * service to download an Update under a notification id. Stub is the receiving side: onTransact
 * checks the interface token, reads the arguments in the order Proxy writes them, calls the
 * abstract method and writes an empty exception header. Proxy is the calling side: each method
 * fills a Parcel, blocks in transact and rethrows any exception reported back. asInterface chooses
 * between a direct in-process object and a Proxy, and codes 1 to 3 must stay matched between Proxy
 * and onTransact.
 */
package com.evrebex.myou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrebex.myou.update.model.Update;

public interface IDownloadInterface extends IInterface
{
  public abstract void registerListener(IDownloadListener paramIDownloadListener)
    throws RemoteException;

  public abstract void unregisterListener(IDownloadListener paramIDownloadListener)
    throws RemoteException;

  public abstract void download(int paramInt, Update paramUpdate)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDownloadInterface
  {
    public Stub()
    {
      // Registering under the descriptor lets queryLocalInterface find this object when caller and
      // service share a process.
      attachInterface(this, "com.evrebex.myou.IDownloadInterface");
    }

    public static IDownloadInterface asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // A null binder gives null, an in-process Stub is returned as itself so calls skip
      // parceling, and anything else is wrapped in a Proxy.
      IInterface iin = obj.queryLocalInterface("com.evrebex.myou.IDownloadInterface");
      if ((iin != null) && ((iin instanceof IDownloadInterface)))
      {
        return (IDownloadInterface)iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1598968902:
        // This code asks only for the descriptor, so the reply is that string and no method is
        // called.
        reply.writeString("com.evrebex.myou.IDownloadInterface");
        return true;
      case 1: {
        data.enforceInterface("com.evrebex.myou.IDownloadInterface");
        // A null binder from the caller stays null here, since asInterface returns null for it.
        IDownloadListener _arg0 = IDownloadListener.Stub.asInterface(data.readStrongBinder());

        registerListener(_arg0);
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface("com.evrebex.myou.IDownloadInterface");
        IDownloadListener _arg0 = IDownloadListener.Stub.asInterface(data.readStrongBinder());

        unregisterListener(_arg0);
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface("com.evrebex.myou.IDownloadInterface");
        int _arg0 = data.readInt();
        // The int before the Update is a presence flag: 0 means null, any other value means an
        // Update body follows, as Proxy.download writes it.
        Update _arg1 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;

        download(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IDownloadInterface
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void registerListener(IDownloadListener listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadInterface");
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);

          // Flags 0 make this a blocking two-way call; code 1 must equal the onTransact case that
          // calls registerListener.
          this.remote.transact(1, _data, _reply, 0);
          _reply.readException();
        } finally {
          // The finally block returns both parcels to the pool even when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void unregisterListener(IDownloadListener listener)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadInterface");
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);

          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void download(int notifId, Update update)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadInterface");
          // notifId goes before the Update flag because onTransact case 3 reads in that order.
          _data.writeInt(notifId);
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
