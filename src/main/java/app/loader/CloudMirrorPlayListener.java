/*
 * Defines a listener with two callbacks, one passing five strings of play information and one
 * signalling a stop, and carries it across processes over Binder. The receiving side subclasses
 * CloudMirrorPlayStub, which unpacks each incoming transaction and calls the matching abstract
 * method. CloudMirrorPlayProxy does the reverse on the calling side, packing the arguments into a
 * Parcel and sending them to the remote binder. asInterface chooses between the two. Stub and
 * proxy must agree on the descriptor string, the transaction codes and the order of the strings.
 */
package app.loader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CloudMirrorPlayListener extends IInterface {


    public void onPlayInfo(String info1, String info2, String info3, String info4, String info5) throws RemoteException;

    public void onStopped() throws RemoteException;

    public abstract static class CloudMirrorPlayStub extends Binder implements CloudMirrorPlayListener {

        /**
         * Both stub and proxy use these codes; if they mismatch, a call lands on the wrong
         * callback or falls through to the default handling.
         */
        static final int TRANSACTION_onPlayInfo = 1;
        static final int TRANSACTION_onStopped = 2;

        public CloudMirrorPlayStub() {
            this.attachInterface(this, "com.hpplay.sdk.source.CloudMirrorPlayListener");
        }

        public static CloudMirrorPlayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.hpplay.sdk.source.CloudMirrorPlayListener");
                // A binder in this process that already implements the interface is returned
                // as-is, so calls skip marshalling; any other binder is wrapped in a proxy.
                return iin != null && iin instanceof CloudMirrorPlayListener ? (CloudMirrorPlayListener) iin : new CloudMirrorPlayProxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPlayInfo:
                    data.enforceInterface("com.hpplay.sdk.source.CloudMirrorPlayListener");
                    // The strings are read in the order the proxy writes them, info1 through
                    // info5; arguments are evaluated left to right, so each readString fills the
                    // matching slot.
                    this.onPlayInfo(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStopped:
                    data.enforceInterface("com.hpplay.sdk.source.CloudMirrorPlayListener");
                    this.onStopped(); // 调用 onStopped 方法
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:  // 接口查询事务，返回接口描述符
                    reply.writeString("com.hpplay.sdk.source.CloudMirrorPlayListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static class CloudMirrorPlayProxy implements CloudMirrorPlayListener {
            public IBinder mRemote;

            public CloudMirrorPlayProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hpplay.sdk.source.CloudMirrorPlayListener");
                    // Flags of 0 make this a blocking two-way call, so readException can rethrow a
                    // failure reported by the remote side.
                    this.mRemote.transact(TRANSACTION_onStopped, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onPlayInfo(String info1, String info2, String info3, String info4, String info5) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.hpplay.sdk.source.CloudMirrorPlayListener");
                    _data.writeString(info1);
                    _data.writeString(info2);
                    _data.writeString(info3);
                    _data.writeString(info4);
                    _data.writeString(info5);
                    this.mRemote.transact(TRANSACTION_onPlayInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
