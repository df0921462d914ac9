/*
 * Checks how the splash settles the app language: a stored language or a Persian device locale is
 * used without asking, an IP check answering IR stores Persian, and any other answer or a failed
 * check opens the language dialog. languageDialog starts a splash and waits, with the bounded
 * looper wait, for that dialog.
 */
package com.welvanor.clipsaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.activity.SplashActivity;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Locale;

public class SplashActivityTest extends AppTestBase {

    private SplashActivity splash;

    private Dialog languageDialog() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void outsideIranAsksForTheLanguage() throws Exception {
        Dialog dialog = languageDialog();
        assertEquals(1, ipChecks.get());
        // The English save label shows English resources are in use, as the base class sets
        // Locale.US.
        assertEquals("Save", ((TextView) dialog.findViewById(R.id.save_button)).getText().toString());
        // Nothing is started while the dialog is open; the splash moves on after a save.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(R.id.mLayout_en).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals("en", PreferenceManager.getInstance(app).getCurrentLanguage());
        afterSplash(splash);
    }

    @Test
    public void savingWithNoLanguageShowsTheError() throws Exception {
        languageDialog().findViewById(R.id.save_button).performClick();
        assertEquals("Please choose a language", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getInstance(app).getCurrentLanguage());
    }

    @Test
    public void savingPersianStoresItAndOpensMainInPersian() throws Exception {
        Dialog dialog = languageDialog();
        dialog.findViewById(R.id.mLayout_fa).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals("fa", PreferenceManager.getInstance(app).getCurrentLanguage());
        // Saving also stores the app's version code, 13, under app_version_code in the clipsaz
        // preferences.
        assertEquals(13, app.getSharedPreferences("clipsaz", 0).getInt("app_version_code", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, afterSplash(splash)).setup().get();
        idle();
        // The photo_select label is compared with its Persian text, showing MainActivity applied
        // fa.
        assertEquals("انتخاب عکس‌ها", ((TextView) main.findViewById(R.id.photo_select)).getText().toString());
    }

    @Test
    public void aFailedIpCheckAsksForTheLanguage() throws Exception {
        // Opening and then closing a socket on a free port yields a port with nothing listening,
        // so the check fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.IP_CHECK_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/json";
        }
        languageDialog();
        // The local server was never reached, yet the dialog still appears.
        assertEquals(0, ipChecks.get());
    }

    @Test
    public void inIranPersianIsStoredWithoutAsking() throws Exception {
        country = "IR";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The language is stored only after the check answers, so the test waits for it.
        waitFor(() -> "fa".equals(PreferenceManager.getInstance(app).getCurrentLanguage()));
        afterSplash(splash);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPersianDeviceNeedsNoIpCheck() {
        // A device locale of fa settles the language before any network call.
        Locale.setDefault(new Locale("fa"));
        afterSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("fa", PreferenceManager.getInstance(app).getCurrentLanguage());
        assertEquals(0, ipChecks.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoredLanguageIsUsedWithoutAsking() {
        PreferenceManager.getInstance(app).setCurrentLanguage("fa");
        afterSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(0, ipChecks.get());
        assertNull(ShadowDialog.getLatestDialog());
        // A stored language also becomes the default locale.
        assertEquals("fa", Locale.getDefault().getLanguage());
    }
}
