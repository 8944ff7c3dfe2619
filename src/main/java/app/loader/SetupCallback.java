/*
 * Declares one callback that delivers an int code and a list of service-info objects, and carries
 * it across processes over Binder. BrowseResultStub receives transaction 1, rebuilds the list from
 * the Parcel and calls onResults; BrowseResultProxy writes the code and the list and sends them to
 * the remote binder. asInterface returns the local stub when it lives in this process and
 * otherwise a proxy.
 */
package app.loader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface SetupCallback extends IInterface {
    public void onResults(int what, List<LelinkServiceInfo> serviceInfos) throws RemoteException;

    public abstract static class BrowseResultStub extends Binder implements SetupCallback {

        public BrowseResultStub() {
            this.attachInterface(this, "com.hpplay.sdk.source.BrowseResultListener");
        }

        public static SetupCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.hpplay.sdk.source.BrowseResultListener");
                return iin != null && iin instanceof SetupCallback ? (SetupCallback) iin : new BrowseResultProxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.hpplay.sdk.source.BrowseResultListener");
                    // The int is read before the list because the proxy writes it first;
                    // createTypedArrayList reads the length written by writeTypedList and builds
                    // each element through the type's CREATOR, and a null list sent by the proxy
                    // arrives as null.
                    this.onResults(data.readInt(), data.createTypedArrayList(LelinkServiceInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hpplay.sdk.source.BrowseResultListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class BrowseResultProxy implements SetupCallback {
            public IBinder mRemote;

            public BrowseResultProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onResults(int type, List<LelinkServiceInfo> serviceInfos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hpplay.sdk.source.BrowseResultListener");
                    _data.writeInt(type);
                    _data.writeTypedList(serviceInfos);
                    // Code 1 is the only callback code in the stub's switch; flags of 0 make the
                    // call block until the reply arrives, which readException then checks.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
