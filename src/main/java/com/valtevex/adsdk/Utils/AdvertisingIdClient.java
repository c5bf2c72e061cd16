/*
 * Fetches the advertising id and the limit-ad-tracking flag by binding to the Play services
 * identifier service and sending two raw binder transactions. getAdvertisingIdInfo first checks
 * the thread and the store package, then binds with a Connection. It blocks in
 * Connection.getBinder until onServiceConnected hands over the binder, calls call twice and wraps
 * both replies in an AdInfo. Once binding has succeeded, the finally block unbinds whether the
 * transactions return, throw or time out.
 */
package com.valtevex.adsdk.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the advertising id from Google Play services' binder; throws where they are absent. Not on the main thread. */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Immutable pair of results; the id is whatever string the reply carried, which may be null.
     */
    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so blocking there in getBinder
        // could never receive the binder and would only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException where Google Play is not installed.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        Connection connection = new Connection();
        // A false result means nothing was bound, so the exception is thrown before the try and no
        // unbind is attempted.
        if (!context.bindService(new Intent(ACTION).setPackage(GMS_PACKAGE), connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Google Play services not available");
        }
        try {
            IBinder binder = connection.getBinder();
            Parcel id = call(binder, 1);
            Parcel limit = call(binder, 2);
            // The id reply holds a string and the limit reply an int, where any nonzero value
            // means tracking is limited.
            AdInfo info = new AdInfo(id.readString(), limit.readInt() != 0);
            id.recycle();
            limit.recycle();
            return info;
        } finally {
            context.unbindService(connection);
        }
    }

    /** Calls the service's method (1: the id, 2: limit ad tracking); the caller reads and recycles the reply. */
    private static Parcel call(IBinder binder, int code) throws RemoteException {
        // data is recycled in the finally; reply is returned still open, positioned just after the
        // exception header.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows any exception the remote method reported, so a reply that is
            // returned holds a normal result.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * Capacity one with offer: a second onServiceConnected after a reconnect is dropped
         * instead of blocking the main thread.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            queue.offer(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // Waits at most ten seconds; poll returns null on timeout, and the exception lets the
            // caller's finally unbind.
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Advertising id service did not connect");
            }
            return binder;
        }
    }
}
