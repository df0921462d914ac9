package com.welvanor.clipsaz.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.welvanor.clipsaz.model.Ad;
import com.welvanor.clipsaz.util.admanager.AdMobManager;
import com.welvanor.clipsaz.util.admanager.AppBrainManager;

/**
 * Holds what the screens of the main activity share: the ad managers and the cached ad
 * configuration.
 */
public class BaseDrawerActivity extends AppCompatActivity {

    public static AdMobManager adMobManager;
    public static AppBrainManager appBrainManager;
    public static Ad adObj;
    public static String admobRateId;
}
