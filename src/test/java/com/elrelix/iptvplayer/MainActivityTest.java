/*
 * Robolectric tests for the login screen MainActivity, run against the BackendStub rule, which
 * answers the app's HTTP calls locally. Each test builds the activity through open(), sometimes
 * after editing backend.data first. It then drives views by id and checks the intents started, the
 * dialogs shown and the view state. The helpers keep no state of their own: dialogText reads
 * whichever dialog was shown last, logIn fills both fields and clicks, and waitForLogo runs the
 * main looper until the progress view is gone.
 */
package com.elrelix.iptvplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The login screen, as VersionControl opens it, with the backend stand-in behind it.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance of this class for every test, and the rule rereads the data file
     * before each one. Edits to backend.data therefore never leak into another test, and the
     * server runs only while a test method runs.
     */
    @Rule
    public final BackendStub backend = new BackendStub();

    private MainActivity open() {
        // setup() takes the activity through create, start, resume and visible before returning
        // it. Work handed to other threads may still be pending, which is why waitForLogo exists.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String dialogText(int id) {
        // getLatestDialog returns the last dialog shown anywhere in the test, so this call must
        // follow the action that opens the expected dialog. Asserting isShowing rejects a dialog
        // that has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void logIn(MainActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.userid)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.active).performClick();
    }

    private static void waitForLogo(MainActivity activity) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds in all. Each pass lets the
        // background load progress and then runs the main looper so its posted result reaches the
        // views. The assertion below fails the test if the progress view never reaches GONE.
        for (int i = 0; i < 200 && activity.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void configIsApplied() throws Exception {
        MainActivity activity = open();
        // The background is cast to ColorDrawable, so if the root background is ever a different
        // drawable type the test throws ClassCastException instead of failing an assertion.
        assertEquals(Color.parseColor("#263238"), ((ColorDrawable) activity.findViewById(R.id.activity_main).getBackground()).getColor());
        assertEquals(Color.parseColor("#FF9800"), activity.findViewById(R.id.active).getBackgroundTintList().getDefaultColor());
        Button satinal = activity.findViewById(R.id.satin_al);
        assertEquals("Satın Al", satinal.getText().toString());
        assertEquals(Color.parseColor("#FFEB3B"), satinal.getCurrentTextColor());
        assertEquals(View.VISIBLE, satinal.getVisibility());
        assertEquals("Hoş geldiniz! Yayın akışı her gün güncellenir.", dialogText(android.R.id.message));
        // The logo is checked last because it loads asynchronously; the drawable is read only
        // after waitForLogo returns.
        waitForLogo(activity);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void buyButtonHiddenNoPopupAndLogoFallback() throws Exception {
        // The edits go into backend.data before open(), because the server builds each answer from
        // this object at request time. The logo URL names a png that the server answers with 404
        // unless stubs/yok.png exists.
        backend.data.getJSONObject("config").put("satin_al_link_color", "0").put("startup_popup", "false")
                .put("iptv_logo", "http://api.backend.example/yok.png");
        MainActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.satin_al).getVisibility());
        // A null latest dialog proves that no dialog of any kind appeared, not only that the
        // startup popup was missing.
        assertNull(ShadowDialog.getLatestDialog());
        waitForLogo(activity);
        ImageView logo = activity.findViewById(R.id.imageView);
        // getCreatedFromResId identifies the image by resource id, so this passes only if the logo
        // was set to exactly the noconnectionghosts drawable.
        assertEquals(R.drawable.noconnectionghosts, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unusableAnswersOpenNoHostSite() throws Exception {
        // Removing satin_al_link_color makes the config answer incomplete. The test expects that
        // alone to send the activity to NoHostSite and finish it.
        backend.data.getJSONObject("config").remove("satin_al_link_color");
        MainActivity activity = open();
        assertEquals(NoHostSite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        backend.data.getJSONObject("config").put("satin_al_link_color", "#FFEB3B");
        activity = open();
        // The key is restored first so that this activity starts normally. The server is then
        // stopped before the login: after() only stops the server and leaves the proxy properties
        // pointing at its closed port, so the login request cannot connect.
        backend.after();
        logIn(activity, "demo", "1234");
        assertEquals(NoHostSite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodLoginHandsThePlaylistToThePlayer() {
        MainActivity activity = open();
        logIn(activity, "demo", "1234");
        Intent transition = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), transition.getComponent().getClassName());

        // The intent MainActivity started becomes TransitionActivity's launch intent, so its
        // extras are read just as they would be on a device.
        TransitionActivity transitionActivity = Robolectric.buildActivity(TransitionActivity.class, transition).setup().get();
        Intent player = shadowOf(transitionActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // TransitionActivity passes the playlisturl extra through Uri.parse unchanged, so this
        // string is exactly what MainActivity put there, with the typed username and password
        // inside it.
        assertEquals("http://api.backend.example/get.php?username=demo&password=1234&type=m3u_plus&output=mpegts", player.getDataString());
        assertEquals("audio/x-mpegurl", player.getType());
        assertEquals("http://api.backend.example/xmltv.php", player.getStringExtra("epgurl"));
        assertTrue(transitionActivity.isFinishing());
    }

    @Test
    public void wrongPairAndEmptyFieldGetTheirDialogs() {
        MainActivity activity = open();
        logIn(activity, "demo", "yanlis");
        assertEquals("Kullanıcı Adı veya Şifre Hatalı!", dialogText(android.R.id.message));
        logIn(activity, "demo", "");
        assertEquals("Kullanıcı Adı ve Şifrenizi girin !", dialogText(android.R.id.message));
        // getNextStartedActivity removes and returns the oldest queued intent, so null means that
        // neither attempt started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberMeStoresTheCredentialsForTheNextStart() {
        logIn(open(), "ayse", "parola");
        // Each open() builds a new activity within the same test, so only stored preferences carry
        // over between them. Without the box ticked, the next start must show it unticked.
        assertFalse(((CheckBox) open().findViewById(R.id.rememberme)).isChecked());

        MainActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.rememberme)).setChecked(true);
        logIn(activity, "demo", "1234");
        MainActivity next = open();
        assertEquals("demo", ((EditText) next.findViewById(R.id.userid)).getText().toString());
        assertEquals("1234", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.rememberme)).isChecked());
    }

    @Test
    public void aboutShowsTheAccountDatesOrNoConnection() {
        MainActivity activity = open();
        ((EditText) activity.findViewById(R.id.userid)).setText("demo");
        ((EditText) activity.findViewById(R.id.password)).setText("1234");
        // The about icon uses the fields as typed, without a login first. For a matching account,
        // the server's config.php answers with that account's created_at and exp_date, and the
        // expected message must match those values in the data file.
        activity.findViewById(R.id.imgAbout).performClick();
        // The title is looked up through the support library's alertTitle id, so this only works
        // if the dialog is built with that library's AlertDialog.
        assertEquals("Üyelik Bilgisi", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Hesap Açılış Tarihi:\n2026-01-10\n\nHesap Kapanış Tarihi:\n2027-01-10", dialogText(android.R.id.message));

        // With the active network removed, the same click is expected to start NoConnection
        // instead of showing a dialog.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.imgAbout).performClick();
        assertEquals(NoConnection.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactIcons() {
        MainActivity activity = open();
        activity.findViewById(R.id.imgWeb).performClick();
        // Each icon must start an intent whose data is the matching link, compared as an exact
        // string, trailing slash included.
        assertEquals("http://api.backend.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.imgFb).performClick();
        assertEquals("http://api.backend.example/facebook", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.imgSkype).performClick();
        // Unlike the two icons above, this icon shows a dialog instead of starting an activity.
        assertEquals("Skype:", dialogText(android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("elrelix.destek", dialogText(android.R.id.message));
    }

    private static String pageOf(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into SpeedTest, and the URL its WebView last loaded is
        // returned. Both buttons are expected to use this same activity with different URLs.
        SpeedTest page = Robolectric.buildActivity(SpeedTest.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webViewSpeedTest)).getLastLoadedUrl();
    }

    @Test
    public void speedTestAndBuyPagesOpenInTheWebView() {
        MainActivity activity = open();
        assertEquals("http://api.backend.example/speedtest", pageOf(activity, R.id.imgSpeedTest));
        assertEquals("http://api.backend.example/satin-al", pageOf(activity, R.id.satin_al));
    }

    @Test
    public void lostConnectionOpensNoConnection() {
        MainActivity activity = open();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues the delivery; idle() runs onReceive on the main looper. The
        // test expects the listener's false report to make the activity start NoConnection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NoConnection.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
