package com.welvanor.clipsaz.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.ui.fragment.photo.PhotoFragment;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;
import com.welvanor.clipsaz.util.admanager.AdMobManager;
import com.welvanor.clipsaz.util.admanager.AppBrainManager;

/**
 * Hosts the screens in main_container, starting with PhotoFragment, above the banner.
 */
public class MainActivity extends BaseDrawerActivity {

    // The last video made or chosen, which VideoFragment plays.
    public static Uri outputUri;

    private LinearLayout mLayout_banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLayout_banner = findViewById(R.id.layout_banner);

        adObj = PreferenceManager.getInstance(this).getAdObj();
        admobRateId = adObj != null && adObj.getRate_id() != null ? adObj.getRate_id() : getString(R.string.arbnt);
        if (adMobManager == null) {
            adMobManager = AdMobManager.getInstance(this, adObj != null ? adObj.getInter_id() : getString(R.string.ain));
        }
        if (Constants.IS_GOOGLE_APPBRAIN) {
            appBrainManager = new AppBrainManager();
        }

        if (savedInstanceState == null) {
            // A new start is a new visit for the remote dialog's skip count.
            PreferenceManager.getInstance(this).setCustomDialogSkipCounted(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new PhotoFragment(), "photo_fragment_tag")
                    .commit();
        }
    }

    /**
     * Shows the banner row, with the banner AdMobManager loaded once there is one.
     */
    public void showBanner() {
        AdView banner = adMobManager.showFirstBanner();
        if (banner != null && banner.getParent() == null) {
            mLayout_banner.addView(banner);
        }
        mLayout_banner.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        mLayout_banner.setVisibility(View.GONE);
    }
}
