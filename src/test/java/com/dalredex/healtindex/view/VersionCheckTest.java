/*
 * Drives the settings tab's version check through three server states in one test: a local HTTP
 * server reporting a newer version code, then one reporting the installed code, then no server at
 * all. Each click on the version-check row starts a request whose answer arrives off the main
 * thread, so waitFor keeps sleeping and draining the main looper until a dialog or a new toast
 * shows. The three steps must run in this order, because the toast count taken before the second
 * click is also the baseline for the third.
 */
package com.dalredex.healtindex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dalredex.healtindex.MainActivity;
import com.dalredex.healtindex.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.UpdateServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab asks the update service (its stand-in on the port the app's url names). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * The url the newer-release server hands back; Download must open exactly this string, which
     * the data of the started intent is compared against.
     */
    private static final String APK = "http://127.0.0.1:8765/download/healthindex-1.1.apk";

    @Test
    public void versionCheckOffersNewerReleaseElseSaysLatestOrShowsError() throws Exception {
        Phone phone = new Phone().allowLocation().bluetoothOn();
        Activity main = phone.launch(MainActivity.class);
        main.findViewById(R.id.tvTabSetting).performClick();
        phone.run(100);

        // A newer release: the dialog offers it and Download opens its url.
        UpdateServerStandIn server = new UpdateServerStandIn(2, "1.1", APK);
        main.findViewById(R.id.rlVersionCheck).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clearing the recorded started activities first makes getNextStartedActivity return the
        // intent fired by Download, not one left from launching MainActivity.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.tvDownload).performClick();
        Intent view = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
        // Stopping the server frees the port before the next server starts on it.
        server.stop();

        // The installed version (1): "already latest".
        server = new UpdateServerStandIn(1, "1.0", APK);
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.rlVersionCheck).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.version_already_latest), ShadowToast.getTextOfLatestToast());
        // With this server stopped, nothing answers the third click, so the check must fail.
        server.stop();

        // No server: the error toast.
        main.findViewById(R.id.rlVersionCheck).performClick();
        // The same baseline plus one: the second click added one toast, so the error toast is the
        // next one after it.
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
        // Formatting the failure text with an empty argument leaves only its fixed prefix; the
        // cause appended after it varies, so only startsWith is checked, and the actual text is
        // the assertion message.
        String error = main.getString(R.string.version_check_failed, "");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(error));
    }

    /** The answer comes on okhttp's thread and is posted to the main looper: real time passes (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms each; every round idles the main looper so that posted
        // callbacks run, and the loop ends early once the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
