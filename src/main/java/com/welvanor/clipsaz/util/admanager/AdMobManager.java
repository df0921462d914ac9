/*
 * Keeps at most one loaded ad of each kind in a field: the interstitial, the app-open ad and two
 * banners. The SDK load callbacks fill these fields and the show methods consume them. The
 * interstitial is requested again after every show and every show without an ad, and a loading
 * flag keeps to one request at a time. The app-open ad loads only through initAppOpen and is
 * cleared once shown. Banners are handed out but never cleared, so each call returns the same view
 * until a later load replaces it. It is a singleton whose interstitial unit id is fixed by the
 * first getInstance call.
 */
package com.welvanor.clipsaz.util.admanager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the AdMob ads: the interstitial, the app-open ad after the splash, the banner
 * of the main screen and the one of the rate dialog. A show call with no ad loaded goes on at
 * once through its listener, so no flow waits on an ad.
 */
public class AdMobManager {

    private static AdMobManager instance;
    private final String interId;
    private InterstitialAd interstitialAd;
    /**
     * True between a load request and its callback. Without it, repeated show calls with no ad
     * loaded would start parallel loads.
     */
    private boolean interstitialLoading;
    private AppOpenAd appOpenAd;
    private AdView firstBanner;
    private AdView rateBanner;

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }

    public interface IAppOpenListener {
        void onAdClosed();
    }

    private AdMobManager(String interId) {
        this.interId = interId;
    }

    public static AdMobManager getInstance(Context context, String interId) {
        if (instance == null) {
            // Later calls return this instance and ignore their interId, and the first
            // interstitial load starts here.
            instance = new AdMobManager(interId);
            instance.checkInterstitial(context);
        }
        return instance;
    }

    /**
     * Loads an interstitial unless one is loaded or on its way.
     */
    public void checkInterstitial(Context context) {
        if (interstitialAd != null || interstitialLoading) {
            return;
        }
        interstitialLoading = true;
        InterstitialAd.load(context, interId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialLoading = false;
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialLoading = false;
            }
        });
    }

    public void showInterstitialAd(Activity activity, IInterstitialListener listener) {
        if (interstitialAd == null) {
            // The listener runs before the reload starts, so the caller's flow continues as though
            // there were no ad.
            listener.onAdNotLoaded();
            checkInterstitial(activity);
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
            }
        });
        interstitialAd.show(activity);
        // An interstitial is single-use, so the field is cleared right after show and a fresh one
        // is requested. The callback set above still fires on the ad being shown.
        interstitialAd = null;
        checkInterstitial(activity);
    }

    /**
     * Loads the app-open ad shown when the splash ends, when the ad configuration enables AdMob.
     */
    public void initAppOpen(Activity activity, boolean isGoogleAdmob, String appOpenId) {
        // With the flag off nothing loads, and showAppOpen then calls onAdClosed at once.
        if (!isGoogleAdmob) {
            return;
        }
        // Only success is handled; on failure appOpenAd keeps whatever it held before.
        AppOpenAd.load(activity, appOpenId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                appOpenAd = ad;
            }
        });
    }

    public void showAppOpen(Activity activity, IAppOpenListener listener) {
        if (appOpenAd == null) {
            listener.onAdClosed();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
            }
        });
        appOpenAd.show(activity);
        // Cleared after one show, and nothing here reloads it, so a second showAppOpen goes
        // straight to onAdClosed until initAppOpen runs again.
        appOpenAd = null;
    }

    public void loadFirstBanner(Context context, String bannerId) {
        // BANNER is the standard 320x50 dp size; the rate banner uses MEDIUM_RECTANGLE, 300x250
        // dp.
        loadBanner(context, bannerId, AdSize.BANNER, true);
    }

    public void loadRateBanner(Context context, String rateId) {
        loadBanner(context, rateId, AdSize.MEDIUM_RECTANGLE, false);
    }

    /**
     * The view is stored only once it has loaded, and first picks its slot. While a load is
     * pending, or after it fails, the getters keep returning null or the earlier banner.
     */
    private void loadBanner(Context context, String adUnitId, AdSize adSize, boolean first) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (first) {
                    firstBanner = adView;
                } else {
                    rateBanner = adView;
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The loaded main-screen banner, or null.
     */
    public AdView showFirstBanner() {
        // Returns the same view on each call. MainActivity adds it only when it has no parent,
        // since a view can sit in one parent at a time.
        return firstBanner;
    }

    /**
     * The loaded rate-dialog banner, or null.
     */
    public AdView showRateBanner() {
        return rateBanner;
    }
}
