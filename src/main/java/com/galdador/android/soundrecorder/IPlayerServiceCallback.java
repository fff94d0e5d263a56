package com.galdador.android.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface contains all the definitions of methods that are called for callback functionality 
 * between this service interface and a remote caller (in this case, <code>Service</code>).
 */
public interface IPlayerServiceCallback extends IInterface {
    /**
     * Sent with flag 0, so the call is synchronous: the sender blocks until the receiver returns.
     */
    public void actionPerformed(int startId) throws RemoteException;

    /**
     * Class for interacting wit the main interface of the service.
     *
     */
    public static abstract class Stub extends Binder implements IPlayerServiceCallback {
        /**
         * Both sides must use the same descriptor. It is written as the interface token and
         * checked by enforceInterface, so changing it breaks calls to peers that still use the old
         * value.
         */
        private static final String DESCRIPTOR = "com.galdador.android.soundrecorder.IPlayerServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPlayerServiceCallback interface, generating a
         * proxy if needed.
         */
        public static IPlayerServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the stub itself, so calls skip parceling and run
            // directly.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPlayerServiceCallback))) {
                return ((IPlayerServiceCallback)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {       
            switch (code) {
            // Answers the binder's descriptor query without checking a token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_actionPerformed: {
                // A parcel whose token does not match DESCRIPTOR is rejected with an exception.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                // Reads must mirror the Proxy's writes: token first, then one int.
                _arg0 = data.readInt();
                this.actionPerformed(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            // Unknown codes fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy that forwards callback calls to a remote binder.
         */
        private static class Proxy implements IPlayerServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void actionPerformed(int startId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);                
                    _data.writeInt(startId);
                    // readException rethrows any exception the remote side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_actionPerformed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /** Constant for identifying method actionPerformed */
        static final int TRANSACTION_actionPerformed = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
