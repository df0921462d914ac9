/*
 * Shows one interstitial per call: if the builder reports the ad was shown, closing it reaches the
 * listener's onAdClosed through the done callback; if not, onAdNotLoaded is called at once.
 */
package com.welvanor.clipsaz.util.admanager;

import android.app.Activity;

import com.appbrain.InterstitialBuilder;

/**
 * Shows AppBrain interstitials, the fallback when AdMob has none.
 */
public class AppBrainManager {

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }

    public void showAppBrainInterstitialAd(IInterstitialListener listener, Activity activity) {
        boolean shown = InterstitialBuilder.create()
                .setOnDoneCallback(listener::onAdClosed)
                .show(activity);
        if (!shown) {
            listener.onAdNotLoaded();
        }
    }
}
