/*
 * Robolectric tests for the launch path: the launcher activity ConnectionControl, the version
 * check in VersionControl, and the NoConnection and NoHostSite screens they lead to. Each test
 * builds activities from intents and inspects what they start next. The BackendStub rule answers
 * check_update.php from the version in backend.data, which a test may change or remove before
 * building the activity.
 */
package com.elrelix.iptvplayer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The launcher's network check and the update check.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final BackendStub backend = new BackendStub();
    /**
     * This is the same application object for the whole test, so changes to its connectivity
     * shadow or its package manager affect every activity built afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent is used only as the starting intent; the activity class is
        // always ConnectionControl, whichever activity the manifest names.
        ConnectionControl activity = Robolectric.buildActivity(ConnectionControl.class, launcher).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensVersionControlOnlineAndNoConnectionOffline() {
        assertEquals(VersionControl.class.getName(), launch().getComponent().getClassName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent next = launch();
        assertEquals(NoConnection.class.getName(), next.getComponent().getClassName());
        NoConnection screen = Robolectric.buildActivity(NoConnection.class, next).setup().get();
        ViewGroup layout = (ViewGroup) shadowOf(screen).getContentView();
        // The message is expected as the second child of the root group, so reordering the views
        // in no_connection breaks this lookup.
        assertEquals("İnternet bağlantısı yok.", ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void currentVersionOpensLoginScreen() {
        VersionControl activity = Robolectric.setupActivity(VersionControl.class);
        // With the unchanged data, the server answers update 0 whenever the app's version
        // parameter is at least the data's version.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle() runs whatever the click posted to the main looper before the caller inspects the
        // started intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        // For any app version parameter below 2 the server now answers update 1; for example, 1 >=
        // 2 is false. The test expects no next screen, a toast and an update dialog instead.
        backend.data.put("version", 2);
        VersionControl activity = Robolectric.setupActivity(VersionControl.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Uygulamanın yeni sürümü mevcut."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Güncelleme", shadowOf(dialog).getTitle());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // With activity checking off, Robolectric records the store intent even though no
        // registered activity could handle it.
        assertEquals("market://details?id=com.elrelix.iptvplayer", shadowOf(activity).getNextStartedActivity().getDataString());

        // no store app: the web store link instead
        String web = "http://play.google.com/store/apps/details?id=com.elrelix.iptvplayer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that no registered activity resolves. Only the web link has a ResolveInfo, so the store
        // intent now fails, and the app is expected to start the web link instead.
        shadowOf(app).checkActivities(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // The same dialog is reused; its negative button is expected to finish the activity.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noBackendOrNoUpdateKeyOpensNoHostSite() {
        // Without a version key the server answers check_update.php with an empty object, so there
        // is no update field. This is expected to lead to NoHostSite, just as an unreachable
        // server does.
        backend.data.remove("version");
        VersionControl activity = Robolectric.setupActivity(VersionControl.class);
        assertEquals(NoHostSite.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Stopping the server leaves the proxy properties set, so the next request goes to a
        // closed local port and fails to connect.
        backend.after();
        activity = Robolectric.setupActivity(VersionControl.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoHostSite.class.getName(), next.getComponent().getClassName());
        NoHostSite screen = Robolectric.buildActivity(NoHostSite.class, next).setup().get();
        // Here the content view itself must be the TextView, unlike NoConnection, where the text
        // is the second child of a group.
        assertEquals("Sunucuya ulaşılamıyor.", ((TextView) shadowOf(screen).getContentView()).getText().toString());
    }
}
