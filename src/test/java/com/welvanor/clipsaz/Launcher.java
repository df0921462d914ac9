/*
 * Walks the first run as a user would. It waits until the splash has made its IP check and opened
 * the language dialog, picks English and saves, then follows the splash into MainActivity and
 * names the fragment it shows.
 */
package com.welvanor.clipsaz;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a device would (mvn -q test -Dtest=Launcher), offline, with the
 * IP check on 127.0.0.1, and prints each screen it reaches. English is chosen where the language
 * dialog asks.
 */
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("SplashActivity", splash.getWindow().getDecorView());
        // Waiting on the server count as well as the dialog makes sure the IP check was really
        // made and not skipped.
        waitFor(() -> ipChecks.get() > 0 && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("language dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.mLayout_en).performClick();
        dialog.findViewById(R.id.save_button).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, afterSplash(splash)).setup().get();
        Fragment fragment = shown((MainActivity) main);
        print("MainActivity / " + fragment.getClass().getSimpleName(), main.getWindow().getDecorView());
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so the walk stops there; children of visible
        // groups are visited depth first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
