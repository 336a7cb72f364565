/*
 * Shows the no_connection layout and nothing else; it has no logic and keeps no state.
 */
package com.elrelix.iptvplayer;

import android.app.Activity;
import android.os.Bundle;

public class NoConnection extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_connection);
    }
}
