/*
 * Binder IPC callback contract through which a download's lifecycle is reported to a listener:
 * start, progress with an int, success with a string path, failure with an int code and a message,
 * and cancel. It mirrors IDownloadInterface: a listener implements Stub and is handed over through
 * registerListener, and the notifying side reaches it through the Proxy that asInterface returns.
 * Every event writes the Update first, behind an int presence flag, then its extra arguments, and
 * onTransact reads them back in the same order. Codes 1 to 5 map to onStart, onProgress,
 * onSuccess, onFailure and onCancel, and with flags 0 each caller blocks until the listener method
 * returns.
 */
package com.evrebex.myou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrebex.myou.update.model.Update;

public interface IDownloadListener extends IInterface
{
  public abstract void onStart(Update paramUpdate)
    throws RemoteException;

  public abstract void onProgress(Update paramUpdate, int paramInt)
    throws RemoteException;

  public abstract void onSuccess(Update paramUpdate, String paramString)
    throws RemoteException;

  public abstract void onFailure(Update paramUpdate, int paramInt, String paramString)
    throws RemoteException;

  public abstract void onCancel(Update paramUpdate)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDownloadListener
  {
    public Stub()
    {
      // Registering under the descriptor lets a listener living in the caller's own process be
      // called directly rather than through a Proxy.
      attachInterface(this, "com.evrebex.myou.IDownloadListener");
    }

    public static IDownloadListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      // Returns null for a null binder, the object itself when it is an in-process
      // IDownloadListener, and otherwise a new Proxy.
      IInterface iin = obj.queryLocalInterface("com.evrebex.myou.IDownloadListener");
      if ((iin != null) && ((iin instanceof IDownloadListener)))
      {
        return (IDownloadListener)iin;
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
        // The descriptor query writes this string and calls no listener method.
        reply.writeString("com.evrebex.myou.IDownloadListener");
        return true;
      case 1: {
        // Rejects the parcel unless it starts with the token that Proxy writes through
        // writeInterfaceToken.
        data.enforceInterface("com.evrebex.myou.IDownloadListener");
        // Flag 0 decodes to a null Update; any other value means an Update is read by CREATOR from
        // the same parcel.
        Update _arg0 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;

        onStart(_arg0);
        reply.writeNoException();
        return true;
      }
      case 2: {
        data.enforceInterface("com.evrebex.myou.IDownloadListener");
        Update _arg0 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;
        // The progress int comes after the whole Update, so Update's writeToParcel and CREATOR
        // must consume exactly the same bytes or this value is misread.
        int _arg1 = data.readInt();

        onProgress(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      case 3: {
        data.enforceInterface("com.evrebex.myou.IDownloadListener");
        Update _arg0 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;

        // The path string follows the Update; a null written by the sender reads back as null.
        String _arg1 = data.readString();

        onSuccess(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      case 4: {
        data.enforceInterface("com.evrebex.myou.IDownloadListener");
        Update _arg0 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;

        int _arg1 = data.readInt();
        // Code and message are read in the order the onFailure Proxy writes them: int first, then
        // string.
        String _arg2 = data.readString();
        onFailure(_arg0, _arg1, _arg2);
        reply.writeNoException();
        return true;
      }
      case 5: {
        data.enforceInterface("com.evrebex.myou.IDownloadListener");
        Update _arg0 = 0 != data.readInt() ? Update.CREATOR.createFromParcel(data) : null;

        onCancel(_arg0);
        reply.writeNoException();
        return true;
      }
      }
      // Other codes go to Binder's default onTransact.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements IDownloadListener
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

      public void onStart(Update update)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadListener");
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Code 1 matches the onStart case; a different code would invoke another listener
          // method.
          this.remote.transact(1, _data, _reply, 0);
          // Rethrows an exception reported by the listener's side, so a failing listener surfaces
          // as an exception in the notifier.
          _reply.readException();
        } finally {
          // Both parcels are recycled on every path, including when transact throws
          // RemoteException.
          _reply.recycle();
          _data.recycle();
        }
      }

      public void onProgress(Update update, int progress)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadListener");
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Written after the Update to match the read order of case 2.
          _data.writeInt(progress);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void onSuccess(Update update, String path)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadListener");
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeString(path);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void onFailure(Update update, int err, String msg)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadListener");
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeInt(err);
          // The error message follows the code, matching case 4.
          _data.writeString(msg);
          this.remote.transact(4, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void onCancel(Update update)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.evrebex.myou.IDownloadListener");
          if (update != null) {
            _data.writeInt(1);
            update.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Cancel carries only the Update, so just the flag and, when non-null, its body are
          // sent.
          this.remote.transact(5, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
