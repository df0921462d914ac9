/*
 * Before each test, puts back the static settings the app keeps between screens, clears the cached
 * singletons, makes the device offline and points the IP check at a local HTTP server. Helpers
 * then drive the main looper, start the app through the splash, read views and snackbars, and make
 * real files for the media store.
 */
package com.welvanor.clipsaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.sun.net.httpserver.HttpServer;
import com.welvanor.clipsaz.ui.activity.BaseDrawerActivity;
import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.activity.SplashActivity;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;
import com.welvanor.clipsaz.util.admanager.AdMobManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh app state, a bounded wait on the main looper, the IP check on 127.0.0.1, media made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Counts requests to the local server; tests read it to tell whether the splash made the IP
     * check.
     */
    static final AtomicInteger ipChecks = new AtomicInteger();
    /**
     * The country the local server reports; volatile because the server thread reads it while the
     * test thread may set it.
     */
    static volatile String country = "DE";
    /**
     * Static, so one server on one port serves every test in the JVM.
     */
    private static HttpServer server;
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        // Constants holds app state in static fields that outlive an activity, so values left by
        // one test would leak into the next.
        Constants.IS_GOOGLE_ADMOB = Constants.IS_GOOGLE_APPBRAIN = false;
        Constants.TIME = "1";
        Constants.SOUND_URI = Constants.SOUND_NAME = "";
        Constants.PHOTOS_PATH_LIST.clear();
        BaseDrawerActivity.adMobManager = null;
        BaseDrawerActivity.appBrainManager = null;
        MainActivity.outputUri = null;
        // Both classes keep their singleton in a static field named instance; clearing it by
        // reflection keeps an object made in an earlier test from being handed to this one.
        for (Class<?> singleton : Arrays.asList(PreferenceManager.class, AdMobManager.class)) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Each test starts with no update offered and an unknown install status.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        AppUpdateManager.reportInstallStatus(InstallStatus.UNKNOWN);
        // Every source given to a MediaPlayer is taken as a 3000 ms clip with no preparation
        // delay, so loading succeeds without decoding real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        online(false);
        ipChecks.set(0);
        country = "DE";
        // The server is made on the first test only; port 0 lets the system pick a free port,
        // which is read back for the URL below.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                ipChecks.incrementAndGet();
                // With the default country the body is {"country":"DE"}, 16 bytes, the length sent
                // in the header.
                byte[] body = ("{\"country\":\"" + country + "\"}").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        // The URL is set anew per test because a test may point it elsewhere; the context on /
        // answers any path, including /json.
        Constants.IP_CHECK_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/json";
    }

    void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper clock by 10 ms and also sleeps 10 ms of real time, so work
        // on other threads can finish; 3000 such passes make the bound.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the splash run past its delay and returns the activity it started. */
    static Intent afterSplash(SplashActivity splash) {
        // 2200 ms of looper time lets the splash's posted delay run out; the assertion fails if it
        // started some other activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The app from its start, with English stored, up to MainActivity. */
    MainActivity main() {
        // Storing a language first lets the splash skip both the IP check and the language dialog,
        // as aStoredLanguageIsUsedWithoutAsking checks.
        PreferenceManager.getInstance(app).setCurrentLanguage("en");
        Intent next = afterSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String snackbar(Activity activity) {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A file made by ffmpeg from the given input arguments. */
    File media(String name, String... input) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // -v error keeps ffmpeg quiet unless it fails, and -y overwrites a file left by an earlier
        // test; the output path goes last, after the caller's arguments.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(input));
        command.add(file.getPath());
        // inheritIO shows ffmpeg's errors in the test output; a nonzero exit code fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    File photo(String name) throws Exception {
        return media(name, "-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1");
    }

    File song() throws Exception {
        return media("song.m4a", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac");
    }

    /** Puts file into the device's media store, as a camera or a download would. */
    Uri store(Uri collection, String name, String folder, String mimeType, File file) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = app.getContentResolver().insert(collection, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        return uri;
    }
}
