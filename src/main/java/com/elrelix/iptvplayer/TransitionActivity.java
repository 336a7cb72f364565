/*
 * Takes the playlisturl and epgurl extras from its launch intent and forwards them in an
 * ACTION_VIEW intent typed as an M3U playlist, for whatever player app handles that type. It then
 * finishes at once, so it never stays on the back stack.
 */
package com.elrelix.iptvplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TransitionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hand the playlist on to the device's video player
        Intent player = new Intent(Intent.ACTION_VIEW);
        player.setDataAndType(Uri.parse(getIntent().getStringExtra("playlisturl")), "audio/x-mpegurl");
        player.putExtra("epgurl", getIntent().getStringExtra("epgurl"));
        startActivity(player);
        finish();
    }
}
