/*
 * Drives MainActivity after the splash, with English stored, to check the main screen's ads, the
 * dialogs a cached configuration asks for, in-app updates and the back key. Dialog tests cache a
 * JSON configuration and switch the device online before starting the app; dialog and press act on
 * the newest dialog Robolectric has seen.
 */
package com.welvanor.clipsaz;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.welvanor.clipsaz.model.Ad;
import com.welvanor.clipsaz.ui.activity.BaseDrawerActivity;
import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.fragment.photo.PhotoFragment;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    private static final String STORE_PAGE = "market://details?id=com.welvanor.clipsaz";

    /** The ad configuration an earlier start would have cached, with the device online. */
    private void cacheAd(String dialog, String autoUpdate) {
        // Gson maps the keys onto the app's Ad model, so they must match its field names; unknown
        // keys are dropped silently.
        PreferenceManager.getInstance(app).setAdObj(new Gson().fromJson(
                "{\"dialog\":{" + dialog + "},\"autoUpdate\":{" + autoUpdate + "}}", Ad.class));
        online(true);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void back(MainActivity main) {
        // A down event and an up event together make one full press of the back key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void theMainScreenShowsPhotosWithAdsFromTheResources() {
        MainActivity main = main();
        assertTrue(shown(main) instanceof PhotoFragment);
        assertTrue(Constants.IS_GOOGLE_ADMOB);
        assertNotNull(BaseDrawerActivity.adMobManager);
        assertEquals(main.getString(R.string.arbnt), BaseDrawerActivity.admobRateId);
        assertTrue(visible(main, R.id.layout_banner));
    }

    @Test
    public void theRemoteDialogWaitsForSkipCountVisitsThenOpensItsUri() {
        cacheAd("\"type\":\"1\",\"skip_count\":1,\"intent_uri\":\"https://example.com/n\",\"button_text_ok\":\"Open\"",
                "\"type\":\"0\"");
        // The first start counts as a visit and, with skip_count 1, shows no dialog; the second
        // start, a new activity over the same stored state, shows it.
        main();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = main();
        press(BUTTON_POSITIVE);
        assertEquals("https://example.com/n", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aForcedSmsDialogSendsItsBodyOrClosesTheApp() {
        cacheAd("\"type\":\"2\",\"force\":true,\"intent_body\":\"hi\",\"button_text_ok\":\"Send\",\"button_text_cancel\":\"No\"",
                "\"type\":\"0\"");
        MainActivity main = main();
        // Send starts an SMS intent with intent_body as sms_body and leaves the app open; on a
        // fresh start, No finishes the activity because the dialog is forced.
        press(BUTTON_POSITIVE);
        assertEquals("hi", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
        assertFalse(main.isFinishing());
        main = main();
        press(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlyANewerStoreVersionShowsTheUpdateDialog() {
        // 13 equals the installed version code, which SplashActivityTest sees stored as
        // app_version_code, so no dialog shows; 14 is newer and shows it.
        cacheAd("\"type\":\"0\"", "\"type\":\"2\",\"last_playstore_version\":\"13\",\"button_ok_text\":\"Go\"");
        main();
        assertNull(ShadowDialog.getLatestDialog());
        cacheAd("\"type\":\"0\"", "\"type\":\"2\",\"last_playstore_version\":\"14\",\"button_ok_text\":\"Go\"");
        MainActivity main = main();
        press(BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInAppUpdateDownloadsThenOffersTheInstall() {
        // With an update offered and autoUpdate type 1, no snackbar shows until the install status
        // reports a finished download.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        cacheAd("\"type\":\"0\"", "\"type\":\"1\"");
        MainActivity main = main();
        assertNull(snackbar(main));
        AppUpdateManager.reportInstallStatus(InstallStatus.DOWNLOADED);
        assertEquals("The update has been downloaded.", snackbar(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndCounts() {
        MainActivity main = main();
        back(main);
        assertEquals("Press back again to exit", snackbar(main));
        // 2100 ms lets the two-second window after the first press run out, so the next press only
        // shows the hint again and the third, within the new window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Each exit raises the stored rate count by one, here from 0 to 1.
        assertEquals(1, PreferenceManager.getInstance(app).getRateDialogCount());
    }

    @Test
    public void afterThreeExitsBackAsksForARating() {
        // A stored count of 3 makes the back press show the rating dialog instead of exiting.
        PreferenceManager.getInstance(app).setRateDialogCount(3);
        MainActivity main = main();
        back(main);
        ((RatingBar) dialog().findViewById(R.id.rating)).setRating(3);
        assertEquals("Thank you for your rating", snackbar(main));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(-1, PreferenceManager.getInstance(app).getRateDialogCount());
        // The count is set back to 3 so the dialog shows again; 5 stars opens the store page and
        // leaves the activity running.
        PreferenceManager.getInstance(app).setRateDialogCount(3);
        back(main);
        ((RatingBar) dialog().findViewById(R.id.rating)).setRating(5);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
    }
}
