/*
 * Stores the process-wide Application instance and, in onCreate, registers one
 * ConnectivityReceiver for connectivity broadcasts for the life of the process. Activities call
 * setConnectivityListener from onResume.
 */
package com.elrelix.iptvplayer;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class MyApplicationMega extends Application {

    private static MyApplicationMega mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplicationMega getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener is one static field on ConnectivityReceiver, so each call replaces the
        // previous one, and the most recently resumed activity gets the callbacks.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
