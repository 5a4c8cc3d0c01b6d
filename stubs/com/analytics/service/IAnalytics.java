/*
 * Defines a one-method binder interface, trackEvent: asInterface returns the local object when the
 * binder lives in this process, and otherwise a Proxy that writes the event string into a
 * transaction for the Stub's onTransact to read.
 */
package com.analytics.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the system analytics service's binder interface (the AIDL-generated type is not
 * served): one call, trackEvent, in-process or across a binder.
 */
public interface IAnalytics extends IInterface {
    String DESCRIPTOR = "com.analytics.service.IAnalytics";

    void trackEvent(String event) throws RemoteException;

    abstract class Stub extends Binder implements IAnalytics {
        static final int TRANSACTION_TRACK_EVENT = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAnalytics asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAnalytics ? (IAnalytics) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_TRACK_EVENT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            trackEvent(data.readString());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IAnalytics {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void trackEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    remote.transact(TRANSACTION_TRACK_EVENT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
