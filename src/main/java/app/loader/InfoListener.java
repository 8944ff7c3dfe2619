/*
 * Defines a listener for connection results and status changes and carries it across processes
 * over Binder. The receiving side subclasses ConnectStatusStub, which unpacks each incoming
 * transaction and calls the matching abstract method. ConnectStatusProxy does the reverse on the
 * calling side, writing the arguments into a Parcel and sending them to the remote binder.
 * asInterface decides which one a caller gets. Stub and proxy must agree on the descriptor string,
 * on the codes 1 and 2, and on the exact order of fields.
 */
package app.loader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface InfoListener extends IInterface {
    public void onConnectResult(LelinkServiceInfo zenlerenServiceInfo, int type) throws RemoteException;

    void onStatusChange(LelinkServiceInfo zenlerenServiceInfo, int what, int extra) throws RemoteException;


    public abstract static class ConnectStatusStub extends Binder implements InfoListener {

        public ConnectStatusStub() {
            this.attachInterface(this, "com.hpplay.sdk.source.ConnectStatusListener");
        }

        public static InfoListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.hpplay.sdk.source.ConnectStatusListener");
                // Returns the local stub directly when the binder lives in this process and
                // implements this interface; otherwise wraps the binder in a proxy.
                return iin != null && iin instanceof InfoListener ? (InfoListener) iin : new ConnectStatusProxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            LelinkServiceInfo _arg0;
            switch (code) {
                case 1:
                    data.enforceInterface("com.hpplay.sdk.source.ConnectStatusListener");
                    // A leading int marks whether a service-info object follows: nonzero means
                    // writeToParcel wrote one, and zero means the caller passed null. For example,
                    // a proxy call with null writes 0, so no object is created and onConnectResult
                    // receives null.
                    if (data.readInt() != 0) {
                        _arg0 = LelinkServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // The type int comes after the optional object, so it is read only once the
                    // object has been consumed and the read position matches the proxy's writes.
                    this.onConnectResult(_arg0, data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hpplay.sdk.source.ConnectStatusListener");
                    if (data.readInt() != 0) {
                        _arg0 = LelinkServiceInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // what is read before extra, matching the proxy's write order; left-to-right
                    // argument evaluation keeps the two readInt calls in that order.
                    this.onStatusChange(_arg0, data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hpplay.sdk.source.ConnectStatusListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class ConnectStatusProxy implements InfoListener {
            public IBinder mRemote;

            public ConnectStatusProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onConnectResult(LelinkServiceInfo zenlerenServiceInfo, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hpplay.sdk.source.ConnectStatusListener");
                    // Writes 1 followed by the object's fields when present, or only 0 for null,
                    // which is the marker the stub checks.
                    if (zenlerenServiceInfo != null) {
                        _data.writeInt(1);
                        zenlerenServiceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(type);
                    // Code 1 selects onConnectResult in the stub's switch; flags of 0 make the
                    // call wait for the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onStatusChange(LelinkServiceInfo zenlerenServiceInfo, int what, int extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hpplay.sdk.source.ConnectStatusListener");
                    if (zenlerenServiceInfo != null) {
                        _data.writeInt(1);
                        zenlerenServiceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(what);
                    _data.writeInt(extra);
                    // Code 2 selects onStatusChange; the reply carries no value but is still read
                    // so that a failure reported remotely is rethrown here.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
