/*
 * Asks the backend synchronously whether an update is needed, then routes the user. An "update"
 * value of "0" starts MainActivity; no answer or a missing key starts NoHostSite; any other value
 * shows a toast and a dialog that cannot be cancelled, offering the store listing for this
 * package. Everything runs from onCreate, with no layout of its own. The install button tries the
 * store app and falls back to the web listing, and the cancel button closes the activity.
 */
package com.elrelix.iptvplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionControl extends Activity {

    private static final String IPTV_APP_PACKAGE_NAME = "com.elrelix.iptvplayer";
    String updateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUpdate();
    }

    private void checkUpdate() {

        // Allows the blocking network request below on the main thread without StrictMode
        // rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONParser jsonParser = new JSONParser();
        JSONObject json = jsonParser.getJSONFromUrl("http://api.backend.example/services/iptv/check_update.php?app=elrelix&version=1", null);

        if(json == null)
        {
            Intent i = new Intent(VersionControl.this, NoHostSite.class);
            startActivity(i);
        }

        else{

        try {

            System.out.println(json.get("update"));
            // String.valueOf turns any JSON type into text, so a numeric 0 and a string "0" both
            // match "0" below.
            updateCode = String.valueOf(json.get("update"));

        } catch (JSONException e) {
            e.printStackTrace();
            startActivity(new Intent(VersionControl.this, NoHostSite.class));
            // Returning here keeps updateCode, still null after a missing key, from being compared
            // below.
            return;
        }

            if (updateCode.equals("0")) {
                Intent i = new Intent(VersionControl.this, MainActivity.class);
                startActivity(i);

            } else {
                Toast.makeText(VersionControl.this,"Uygulamanın yeni sürümü mevcut. Google Play'e yönlendiriliyorsunuz.",Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(VersionControl.this);

                builder.setTitle("Güncelleme");
                builder.setMessage("Bu uygulamanın yeni versiyonu mevcut.");

                builder.setPositiveButton(R.string.dialog_button_install, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int id)
                    {
                        try {
                            // Opens the listing through the market scheme. If no installed app
                            // handles that URI, ActivityNotFoundException is caught and the same
                            // listing opens as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + IPTV_APP_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + IPTV_APP_PACKAGE_NAME)));
                        }
                    }
                });

                builder.setNegativeButton(R.string.dialog_button_cancel, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int id)
                    {
                        // Declining the update closes this activity without going on to
                        // MainActivity.
                        finish();
                    }
                });

                // Back or an outside tap cannot dismiss the dialog, so one of the two buttons must
                // be chosen.
                builder.setCancelable(false);
                builder.create().show();
            }
        }
    }
}
