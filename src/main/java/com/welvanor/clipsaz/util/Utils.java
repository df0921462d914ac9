/*
 * Helpers the screens share. They hash the signing certificate, decode Base64 text, launch intents
 * for links, SMS and the store page, and measure or message the screen. They also write the ffmpeg
 * concat list files into the external storage root, where each write overwrites the named file and
 * only logs an IOException. Some helpers are instance methods and need a Utils object; the others
 * are static.
 */
package com.welvanor.clipsaz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The SHA-1 of the app's signing certificate as upper-case hex pairs joined by ':', or null
     * when the package carries no signature.
     */
    public String getCertificateSHA1Fingerprint(Context context) {
        try {
            // GET_SIGNATURES fills the signatures array, and only the first certificate is hashed.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // SHA1 yields 20 bytes, so the result is 20 two-digit pairs joined by 19 colons, 59
            // characters in all.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A separator goes before every pair except the first, so no colon trails the
                // result.
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decodeBase64(String value) {
        // Null passes straight through. Base64.DEFAULT tolerates line breaks, malformed input
        // makes Base64.decode throw IllegalArgumentException, and the decoded bytes are read as
        // UTF-8.
        if (value == null) {
            return null;
        }
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void openSpecificUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the messaging app with body written in, for the user to send.
     */
    public void sendSMS(Activity activity, String body) {
        // smsto: with no number leaves the recipient for the user to fill in, and the text travels
        // in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        activity.startActivity(intent);
    }

    /**
     * Opens this app's page in the store.
     */
    public static void openAppRating(Activity activity) {
        // Uses the running app's package name, so the store page matches whichever build is
        // installed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void showSnackBar(View view, int message, Activity activity) {
        Snackbar.make(view, activity.getString(message), Snackbar.LENGTH_LONG).show();
    }

    public static int getDeviceWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Physical pixels, not dp.
        return displayMetrics.widthPixels;
    }

    /**
     * Writes sounds.txt in the external storage root: an ffmpeg concat list of the chosen song.
     */
    public static void writeTextFile() {
        // Overwrites any earlier sounds.txt, so only the current song is listed.
        writeFile("sounds.txt", "file '" + Constants.SOUND_URI + "'\n");
    }

    /**
     * Writes paths.txt in the external storage root: an ffmpeg concat list of the photos, each
     * shown for time seconds.
     */
    public static void writeTextFile(ArrayList<String> paths, int time) {
        StringBuilder text = new StringBuilder();
        for (String path : paths) {
            // Each photo gives a file line and then a duration line. For example, two photos at
            // time 4 give "file 'a.jpg'", "duration 4", "file 'b.jpg'", "duration 4", each on its
            // own line.
            text.append("file '").append(path).append("'\nduration ").append(time).append('\n');
        }
        writeFile("paths.txt", text.toString());
    }

    private static void writeFile(String name, String text) {
        // FileWriter truncates an existing file, and try-with-resources closes it even when the
        // write throws.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "writeFile: " + name, e);
        }
    }
}
