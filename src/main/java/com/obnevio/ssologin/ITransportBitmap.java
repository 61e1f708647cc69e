/*
 * Binder interface with a single call, getBitmap. Stub is the serving side: it answers the call by
 * writing a no-exception marker, a presence flag (1 or 0) and then the bitmap if there is one.
 * Proxy is the calling side: it writes the interface token, transacts, and reads the reply back in
 * that same order, so both sides must change together. asInterface returns the object itself
 * within one process and a Proxy otherwise.
 */
package com.obnevio.ssologin;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the app asking for single sign-on hands over its icon (the
 * "appIcon" binder extra of YxSsoLoginActivity's intent).
 */
public interface ITransportBitmap extends IInterface {

    Bitmap getBitmap() throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITransportBitmap {
        private static final String DESCRIPTOR = "com.obnevio.ssologin.ITransportBitmap";
        /**
         * The one transaction code, shared by Stub and Proxy.
         */
        static final int TRANSACTION_getBitmap = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Answers getBitmap: the bitmap is written after a presence flag. */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getBitmap) {
                // Throws unless the caller wrote the same descriptor with writeInterfaceToken.
                data.enforceInterface(DESCRIPTOR);
                Bitmap bitmap = getBitmap();
                reply.writeNoException();
                if (bitmap != null) {
                    reply.writeInt(1);
                    // The flag marks the bitmap as written as a return value.
                    bitmap.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Other codes, such as the interface query, fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** The interface behind the binder: the local object when in this process, else a proxy. */
        public static ITransportBitmap asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransportBitmap) {
                return (ITransportBitmap) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements ITransportBitmap {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bitmap getBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the reply is filled.
                    remote.transact(TRANSACTION_getBitmap, data, reply, 0);
                    // Rethrows an exception the serving side recorded, before any result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
