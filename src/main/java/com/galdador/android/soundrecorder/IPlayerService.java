/*
 * Declares the player service's binder interface and hand-writes its marshalling. Stub.asInterface
 * returns the local object when the binder lives in this process, and otherwise wraps it in Proxy,
 * whose call writes the interface token plus at most one argument and reads back one int. On the
 * receiving side, onTransact checks the token, dispatches on the transaction code and, for every
 * code in its range, answers with an exception header followed by one int, so booleans travel as 1
 * or 0 and void methods as 0. The codes at the end of Stub must stay consecutive, because
 * onTransact filters by the range from startPlayer to pausePlayer.
 */
package com.galdador.android.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of <code>PlayerService</code>: plays one record file at a time and tells its
 * <code>IPlayerServiceCallback</code> listeners when the service is started.
 */
public interface IPlayerService extends IInterface {
    public void startPlayer() throws RemoteException;
    public void stopPlayer() throws RemoteException;
    public void registerCallback(IPlayerServiceCallback cb) throws RemoteException;
    public void unregisterCallback(IPlayerServiceCallback cb) throws RemoteException;
    public boolean IsServiceRunning() throws RemoteException;
    public void setFilePath(String filepath) throws RemoteException;
    public int getCurrentPosition() throws RemoteException;
    public int getDuration() throws RemoteException;
    public boolean isPlaying() throws RemoteException;
    public int getFileId() throws RemoteException;
    public void setFileId(int file_id) throws RemoteException;
    public void resumePlayer() throws RemoteException;
    public void pausePlayer() throws RemoteException;

    /**
     * Class for interacting with the main interface of the service.
     */
    public static abstract class Stub extends Binder implements IPlayerService {
        /**
         * Each Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface; both ends must use the same string or that check throws.
         */
        private static final String DESCRIPTOR = "com.galdador.android.soundrecorder.IPlayerService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it, so in-process callers get the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPlayerService interface, generating a proxy if needed.
         */
        public static IPlayerService asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface is non-null only when the Stub lives in this process; calls then
            // go straight to it and no Parcel is built.
            if (((iin != null) && (iin instanceof IPlayerService))) {
                return ((IPlayerService)iin);
            }
            // A remote binder is wrapped, so each method call becomes one transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor request is answered before the token check, because that request
            // carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the block of TRANSACTION_ constants fall through to Binder's own
            // handling.
            if (code < TRANSACTION_startPlayer || code > TRANSACTION_pausePlayer) {
                return super.onTransact(code, data, reply, flags);
            }
            // This rejects a Parcel whose first entry is not this interface's token, and it
            // consumes the token, so the argument read next is the one Proxy.call wrote after it.
            data.enforceInterface(DESCRIPTOR);
            // Every reply carries one int after the exception header: the result, or 0 for void.
            int _result = 0;
            switch (code) {
            case TRANSACTION_startPlayer: this.startPlayer(); break;
            case TRANSACTION_stopPlayer: this.stopPlayer(); break;
            case TRANSACTION_registerCallback:
                // The callback arrives as a raw binder and is turned back into an interface; that
                // interface is the caller's own object when both sides share a process.
                this.registerCallback(IPlayerServiceCallback.Stub.asInterface(data.readStrongBinder()));
                break;
            case TRANSACTION_unregisterCallback:
                this.unregisterCallback(IPlayerServiceCallback.Stub.asInterface(data.readStrongBinder()));
                break;
            // Booleans go over as an int, and Proxy maps any non-zero value back to true.
            case TRANSACTION_IsServiceRunning: _result = this.IsServiceRunning() ? 1 : 0; break;
            case TRANSACTION_setFilePath: this.setFilePath(data.readString()); break;
            case TRANSACTION_getCurrentPosition: _result = this.getCurrentPosition(); break;
            case TRANSACTION_getDuration: _result = this.getDuration(); break;
            case TRANSACTION_isPlaying: _result = this.isPlaying() ? 1 : 0; break;
            case TRANSACTION_getFileId: _result = this.getFileId(); break;
            case TRANSACTION_setFileId: this.setFileId(data.readInt()); break;
            case TRANSACTION_resumePlayer: this.resumePlayer(); break;
            case TRANSACTION_pausePlayer: this.pausePlayer(); break;
            }
            // Proxy.call reads the exception header and then the int, so these two writes must
            // stay in this order.
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }

        /**
         * Proxy that forwards service calls to a remote binder.
         */
        private static class Proxy implements IPlayerService {
            /**
             * This is the binder of the service in the other process, and every call is one
             * transact on it.
             */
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

            /** Writes the token and the one argument, if any, and returns the reply's int. */
            private int call(int code, Object arg) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument's runtime type picks the write: Integer for setFileId, String
                    // for setFilePath and IInterface for the callbacks, while a null argument
                    // writes nothing; each write must match the single read in the matching
                    // onTransact case.
                    if (arg instanceof Integer) {
                        _data.writeInt((Integer) arg);
                    } else if (arg instanceof String) {
                        _data.writeString((String) arg);
                    } else if (arg instanceof IInterface) {
                        _data.writeStrongBinder(((IInterface) arg).asBinder());
                    }
                    // With flags set to 0, the call blocks until the other side has replied.
                    mRemote.transact(code, _data, _reply, 0);
                    // This rethrows here any exception the service wrote into the reply header,
                    // before the result int is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startPlayer() throws RemoteException { call(Stub.TRANSACTION_startPlayer, null); }
            public void stopPlayer() throws RemoteException { call(Stub.TRANSACTION_stopPlayer, null); }
            public void registerCallback(IPlayerServiceCallback cb) throws RemoteException {
                call(Stub.TRANSACTION_registerCallback, cb);
            }
            public void unregisterCallback(IPlayerServiceCallback cb) throws RemoteException {
                call(Stub.TRANSACTION_unregisterCallback, cb);
            }
            public boolean IsServiceRunning() throws RemoteException {
                // Non-zero means true, which matches the 1 or 0 that onTransact writes.
                return call(Stub.TRANSACTION_IsServiceRunning, null) != 0;
            }
            public void setFilePath(String filepath) throws RemoteException {
                call(Stub.TRANSACTION_setFilePath, filepath);
            }
            public int getCurrentPosition() throws RemoteException {
                return call(Stub.TRANSACTION_getCurrentPosition, null);
            }
            public int getDuration() throws RemoteException { return call(Stub.TRANSACTION_getDuration, null); }
            public boolean isPlaying() throws RemoteException { return call(Stub.TRANSACTION_isPlaying, null) != 0; }
            public int getFileId() throws RemoteException { return call(Stub.TRANSACTION_getFileId, null); }
            public void setFileId(int file_id) throws RemoteException { call(Stub.TRANSACTION_setFileId, file_id); }
            public void resumePlayer() throws RemoteException { call(Stub.TRANSACTION_resumePlayer, null); }
            public void pausePlayer() throws RemoteException { call(Stub.TRANSACTION_pausePlayer, null); }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and go up by one. The range check in onTransact
         * depends on startPlayer being the lowest and pausePlayer the highest, so a new method
         * needs a code inside that range or a wider check.
         */
        static final int TRANSACTION_startPlayer = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopPlayer = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_IsServiceRunning = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setFilePath = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getCurrentPosition = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getDuration = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getFileId = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setFileId = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_resumePlayer = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_pausePlayer = (IBinder.FIRST_CALL_TRANSACTION + 12);
    }
}
