/*
 * Acts as a connectivity gate with no layout of its own. onCreate checks the connection once
 * through ConnectivityReceiver.isConnected and starts VersionControl when online or NoConnection
 * when offline. onResume makes this activity the single shared connectivity listener, replacing
 * whichever activity held it before.
 */
package com.elrelix.iptvplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ConnectionControl extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkConnection();



    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            Intent intent = new Intent(this, VersionControl.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NoConnection.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplicationMega.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

    }
}
