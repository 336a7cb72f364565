/*
 * Login screen that takes its colors, logo, links and stream host from a config JSON, fills in
 * saved credentials, and checks them against the auth endpoint before starting TransitionActivity
 * with a playlist URL. onCreate calls getJson before anything reads the config fields, and stops
 * early if that fetch fails. Every request runs synchronously on the UI thread. The about icon
 * runs the same auth check and then fetches account dates through getJsonForAbout. Losing the
 * connection sends the user to NoConnection, either through checkConnection or through the
 * listener registered in onResume.
 */
package com.elrelix.iptvplayer;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    // Log in
    private String[] sutunlar = {"userid", "password", "checkbox"};
    /**
     * Gives access to the login table; getData reads it at startup and the active button rewrites
     * it after each login attempt.
     */
    private Database database;
    EditText userid;
    EditText password;
    CheckBox rememberme;
    ImageView web, skypeimg, facebookimg, about, speedtestimg;
    Button active, satinal;
    SQLiteDatabase db;
    Cursor reader;
    /**
     * useridString and passwordString are copied from the text fields just before each request;
     * the auth and dates methods read these fields, not the views.
     */
    String passwordString, useridString, checkboxString;
    /**
     * Filled only by getJson; each holds String.valueOf of its JSON key, so a JSON null arrives as
     * the text null. epg_link stays null unless epg_status is "1".
     */
    String host, logo, message, background_color, button_color, webadress, skype, facebook,
            speedtest, satintextcolor, satin_al_link, satin_al_text, epg_status, epg_link;

    // Jsons
    String authCode, link, expDateLink;

    // ABOUT info
    String createDate, expDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // checkConnection only starts NoConnection and does not stop this method, so setup
        // continues either way.
        checkConnection();

        database = new Database(this);

        satinal = findViewById(R.id.satin_al);

        userid = findViewById(R.id.userid);
        password = findViewById(R.id.password);
        rememberme = findViewById(R.id.rememberme);
        web = findViewById(R.id.imgWeb);
        skypeimg = findViewById(R.id.imgSkype);
        facebookimg = findViewById(R.id.imgFb);
        about = findViewById(R.id.imgAbout);
        speedtestimg = findViewById(R.id.imgSpeedTest);
        active = findViewById(R.id.active);

        //This code will hide your soft keys:
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // GET JSON DATA
        getJson();
        // getJson calls finish when the config cannot be read; returning here skips the code
        // below, which would call equals and parseColor on config fields that are still null.
        if (isFinishing()) {
            return;
        }

        // GET Data From Database
        getData();


        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check only shows NoConnection; the browser intent below is still started
                // afterward.
                checkConnection();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(webadress));
                startActivity(i);

            }
        });

        skypeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("Skype:");
                        // Shows the skype config value as plain text; nothing is fetched, so no
                        // connectivity check is made.
                        alertDialog.setMessage(skype);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Kapat", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();

            }
        });

        facebookimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(facebook));
                startActivity(i);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnectionDialogDates();
            }
        });

        speedtestimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, SpeedTest.class);
                        // The speedaction extra makes SpeedTest load the speedtest URL. SpeedTest
                        // checks speedaction before satinaction.
                        intent.putExtra("speedtest", speedtest);
                        intent.putExtra("speedaction", "speed");
                        startActivity(intent);
            }
        });

        satinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SpeedTest.class);
                // satinaction without speedaction makes SpeedTest load satin_al_link.
                intent.putExtra("satinaction", "satin");
                intent.putExtra("satinlink", satin_al_link);
                startActivity(intent);
            }
        });

        // A value of "0" hides the button but keeps its space in the layout. Any other value goes
        // to Color.parseColor, which accepts forms like "#FF0000" and throws
        // IllegalArgumentException for text it cannot read. Both remaining branches apply the
        // color the same way on every API level.
        if(satintextcolor.equals("0"))
        {
            satinal.setVisibility(View.INVISIBLE);
        }

        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            satinal.setTextColor(Color.parseColor(satintextcolor));
        }

        else
        {
            satinal.setTextColor(Color.parseColor(satintextcolor));
        }

        // The text is set even when the button is hidden.
        satinal.setText(satin_al_text);

        RelativeLayout relativeLayout = findViewById(R.id.activity_main);
        relativeLayout.setBackgroundColor(Color.parseColor(background_color));

        // Multiplies the existing background with the config color. On API 21 and later a
        // background tint list is also applied; older versions replace the background with a flat
        // color.
        active.getBackground().setColorFilter(Color.parseColor(button_color), PorterDuff.Mode.MULTIPLY);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            active.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(button_color)));
        } else {
            active.setBackgroundColor(Color.parseColor(button_color));
        }

        active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();

                // The inputs are read on each click, so edits made after startup are what get
                // sent.
                useridString = userid.getText().toString();
                passwordString = password.getText().toString();

                // Runs the auth request and may start TransitionActivity before the rows below are
                // written. When offline nothing is requested, but the table is still rewritten.
                checkConnectionAuthUserData();

                // Deleting every row first keeps at most one saved login. When the box is
                // unchecked the table stays empty, so the fields start blank on the next launch.
                database.getWritableDatabase().delete("login", null, null);
                if (rememberme.isChecked()) {
                    checkboxString = "check";
                    putDataToDB(useridString, passwordString, checkboxString);
                }

            }
        });



        // Both Glide callbacks hide this bar. Returning false lets Glide go on to set the loaded
        // image or the error drawable itself.
        final ProgressBar progressBar = findViewById(R.id.progress);
        ImageView imageView = findViewById(R.id.imageView);
        // thumbnail(0.5f) first shows a half-size version of the logo, and DiskCacheStrategy.ALL
        // caches both the source and the resized image.
        Glide.with(getApplicationContext())
                .load(logo)
                .thumbnail(0.5f)
                .crossFade()
                .error(R.drawable.noconnectionghosts)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * When offline, nothing happens here because the caller's checkConnection has already started
     * NoConnection.
     */
    private void checkConnectionAuthUserData() {

        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            getAuthUserData();
        }
    }

    /**
     * Encodes a value for a query string. For example, "a b&c" becomes "a+b%26c", so a & typed in
     * a password cannot start a new parameter. UTF-8 is always supported, so the catch is not
     * expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getAuthUserData() {

        // Allows the blocking request below on the main thread without StrictMode rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONParser jsonParser = new JSONParser();
        JSONObject json = jsonParser.getJSONFromUrl("http://api.backend.example/services/iptv/elrelix/auth.php?username=" + encodeQueryValue(useridString) + "&password=" + encodeQueryValue(passwordString), null);

        try {
            // A null parser result is turned into a JSONException, so it takes the same NoHostSite
            // path as a missing auth key.
            if (json == null) {
                throw new JSONException("No answer from the server");
            }

            System.out.println(json.get("auth"));
            // auth may be a number, a string or a JSON null. After String.valueOf, "0" means wrong
            // credentials, "null" means empty input, and any other value counts as success.
            authCode = String.valueOf(json.get("auth"));

            if(authCode.equals("0"))
            {
                showWrongLoginDialog();
            }

        else if(authCode.equals("null"))
            {
                showEmptyInputsDialog();
            }

        else{

                // host is prepended as-is with no separator added, so it must already end where a
                // query parameter can follow. For example, host "h/get.php?" gives
                // "h/get.php?username=u&password=p&type=m3u_plus&output=mpegts".
                link = host + "username=" + encodeQueryValue(useridString) + "&password=" + encodeQueryValue(passwordString) + "&type=m3u_plus&output=mpegts";

                Intent intent = new Intent(this, TransitionActivity.class);
                intent.putExtra("playlisturl", link);
                // epg_link is null when epg_status was not "1", so TransitionActivity then
                // receives a null epgurl extra.
                intent.putExtra("epgurl", epg_link);
                startActivity(intent);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The user is sent to NoHostSite, but this activity stays open, unlike on getJson's
            // failure path.
            startActivity(new Intent(this, NoHostSite.class));
        }
    }

    private void checkConnectionDialogDates() {

        boolean isConnected = ConnectivityReceiver.isConnected();
        // The fields are read before the connectivity test, so they are current even on the
        // offline path.
        useridString = userid.getText().toString();
        passwordString = password.getText().toString();
        if (isConnected) {
            getAuthUserDataDates();
        } else {
            // Unlike the login path, being offline opens NoConnection from here.
            Intent intent = new Intent(this, NoConnection.class);
            startActivity(intent);
        }
    }

    /**
     * Uses the same auth request and result handling as getAuthUserData; only success differs,
     * leading to showInDialogDates instead of starting playback.
     */
    private void getAuthUserDataDates() {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONParser jsonParser = new JSONParser();
        JSONObject json = jsonParser.getJSONFromUrl("http://api.backend.example/services/iptv/elrelix/auth.php?username=" + encodeQueryValue(useridString) + "&password=" + encodeQueryValue(passwordString), null);

        try {
            if (json == null) {
                throw new JSONException("No answer from the server");
            }

            System.out.println(json.get("auth"));
            authCode = String.valueOf(json.get("auth"));

            if(authCode.equals("0"))
            {
                showWrongLoginDialog();
            }

            else if(authCode.equals("null"))
            {
                showEmptyInputsDialog();
            }

            else{

                showInDialogDates();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            startActivity(new Intent(this, NoHostSite.class));
        }
    }

    /**
     * Inserts one row. insertOrThrow throws SQLException on failure rather than returning -1. The
     * caller has just emptied the table.
     */
    private void putDataToDB(String useridString, String passwordString, String checkboxString) {

        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues content = new ContentValues();

        content.put("userid", useridString);
        content.put("password", passwordString);
        content.put("checkbox", checkboxString);
        db.insertOrThrow("login", null, content);

    }

    /**
     * Reads every row, and each iteration overwrites the fields, so the last row wins; writes keep
     * at most one row. The checkbox is only ever ticked here, never cleared, so it keeps its
     * layout default when nothing was saved.
     */
    private void getData() {

        db = database.getReadableDatabase();
        reader = db.query("login", sutunlar, null, null, null, null, null);
        while (reader.moveToNext()) {
            String useridFrDB = reader.getString(reader.getColumnIndex("userid"));
            String passwordFrDB = reader.getString(reader.getColumnIndex("password"));
            if (reader.getString(reader.getColumnIndex("checkbox")).equals("check")) {
                rememberme.setChecked(true);
            }
            userid.setText(useridFrDB);
            password.setText(passwordFrDB);
        }
        reader.close();
    }

    private void getJson() {

        // Allows the blocking config request below on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONParser jsonParser = new JSONParser();
        // json.get throws JSONException for a missing key, so every key read below is required,
        // and epg_url is required only when epg_status is "1".
        JSONObject json = jsonParser.getJSONFromUrl("http://api.backend.example/services/iptv/elrelix/config.php", null);

        try {
            if (json == null) {
                throw new JSONException("No answer from the server");
            }

            System.out.println(json.get("ic_host"));
            host = String.valueOf(json.get("ic_host"));
            System.out.println(json.get("iptv_logo"));
            logo = String.valueOf(json.get("iptv_logo"));
            System.out.println(json.get("startup_popup"));
            message = String.valueOf(json.get("startup_popup"));
            System.out.println(json.get("web_adress"));
            webadress = String.valueOf(json.get("web_adress"));
            System.out.println(json.get("back_color"));
            background_color = String.valueOf(json.get("back_color"));
            System.out.println(json.get("button_color"));
            button_color = String.valueOf(json.get("button_color"));
            System.out.println(json.get("web_adress"));
            webadress = String.valueOf(json.get("web_adress"));
            System.out.println(json.get("skype"));
            skype = String.valueOf(json.get("skype"));
            System.out.println(json.get("facebook"));
            facebook = String.valueOf(json.get("facebook"));
            System.out.println(json.get("speedtest_url"));
            speedtest = String.valueOf(json.get("speedtest_url"));
            System.out.println(json.get("satin_al_link_color"));
            satintextcolor = String.valueOf(json.get("satin_al_link_color"));
            System.out.println(json.get("satin_al_url"));
            satin_al_link = String.valueOf(json.get("satin_al_url"));
            System.out.println(json.get("satin_al_text"));
            satin_al_text = String.valueOf(json.get("satin_al_text"));
            System.out.println(json.get("epg_status"));
            epg_status = String.valueOf(json.get("epg_status"));

            if(epg_status.equals("1"))
            {
                System.out.println("EPG URL : " + json.get("epg_url"));
                epg_link = String.valueOf(json.get("epg_url"));
            }

            // A startup_popup of "false" turns the popup off; any other text is shown as the
            // dialog message.
            if (!message.equals("false")) {
                checkConnection();
                showInDialog();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            startActivity(new Intent(this, NoHostSite.class));
            // This finish is what onCreate detects through isFinishing.
            finish();
        }

    }

    private void showInDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("ELRELIX IPTV");
        alert.setMessage(message);
        // The button is labelled with R.string.yes. AlertDialog closes itself after any button
        // click, so an empty handler is enough.
        alert.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // need to do nothing in this case

            }
        });

        alert.show();

    }

    private void showInDialogDates() {

        // Sends the same credentials to the config endpoint; the response is read for created_at
        // and exp_date.
        expDateLink = "http://api.backend.example/services/iptv/elrelix/config.php?username=" + encodeQueryValue(useridString) + "&password=" + encodeQueryValue(passwordString);

        getJsonForAbout();// GET Dates
        // getJsonForAbout resets both dates to null before fetching. A failed fetch, already
        // routed to NoHostSite, therefore shows no dialog instead of dates left over from an
        // earlier tap.
        if (createDate == null || expDate == null) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("Üyelik Bilgisi");
        // The dates are shown exactly as received, without parsing or formatting.
        alert.setMessage("Hesap Açılış Tarihi:\n" + createDate +
        "\n\nHesap Kapanış Tarihi:\n" + expDate);
        alert.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // need to do nothing in this case

            }
        });

        alert.show();

    }

    /**
     * Shown when the auth code is "0"; showEmptyInputsDialog covers the "null" code.
     */
    private void showWrongLoginDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("HATA");
        alert.setMessage("Kullanıcı Adı veya Şifre Hatalı!");
        alert.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // need to do nothing in this case

            }
        });

        alert.show();
    }

    private void showEmptyInputsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("HATA");
        alert.setMessage("Kullanıcı Adı ve Şifrenizi girin !");
        alert.setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                // need to do nothing in this case

            }
        });

        alert.show();
    }

    private void getJsonForAbout() {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONParser jsonParser = new JSONParser();
        // expDateLink must be set by showInDialogDates before this runs.
        JSONObject json = jsonParser.getJSONFromUrl(expDateLink, null);
        createDate = null;
        expDate = null;

        try {
            if (json == null) {
                throw new JSONException("No answer from the server");
            }

            System.out.println(json.get("created_at"));
            createDate = String.valueOf(json.get("created_at"));

            System.out.println(json.get("exp_date"));
            expDate = String.valueOf(json.get("exp_date"));
        }

        catch (JSONException e) {
            e.printStackTrace();
            startActivity(new Intent(this, NoHostSite.class));
        }
    }


    // Method to manually check connection status
    private void checkConnection() {
        // Only redirects; callers keep running after it returns.
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (!isConnected) {
            Intent intent = new Intent(this, NoConnection.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Registering on every resume makes this activity the listener again after another
        // activity took the single slot.
        super.onResume();

        // register connection status listener
        MyApplicationMega.getInstance().setConnectivityListener(this);
    }


    /**
     * Callback will be triggered when there is change in network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a loss of connection is acted on; regaining it does nothing here.
        if (!isConnected) {
            Intent intent = new Intent(this, NoConnection.class);
            startActivity(intent);
        }
    }
}
