/*
 * Shows a full-screen splash, settles the UI language, and fetches ad settings from a server
 * before opening MainActivity. onCreate calls setupLanguage, which picks the language from the
 * stored preference, the device locale, an IP check or a dialog. The paths that settle a language
 * end in checkFirstInstall and so in sendRequest, and each response outcome then calls setupAd.
 * setupAd sets the static ad flags in Constants, may set up AdMob through setAdmob, and then calls
 * startMainActivity, which waits timeout milliseconds before launching MainActivity. The timeout
 * and adMobManager fields carry state from the request and ad setup to that delayed launch.
 */
package com.welvanor.clipsaz.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welvanor.clipsaz.BuildConfig;
import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.model.Ad;
import com.welvanor.clipsaz.network.APIClient;
import com.welvanor.clipsaz.network.APIInterface;
import com.welvanor.clipsaz.network.IpChecker;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.CryptoHandler;
import com.welvanor.clipsaz.util.LanguageUtil;
import com.welvanor.clipsaz.util.PreferenceManager;
import com.welvanor.clipsaz.util.Utils;
import com.welvanor.clipsaz.util.admanager.AdMobManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    public static final int DELAY = 2000;
    private static final String TAG = SplashActivity.class.getSimpleName();

    private Utils util;
    /**
     * Set to this in onCreate and used as the Context inside lambdas and the Retrofit callback.
     */
    private SplashActivity splashActivity;
    private ConstraintLayout mLayout_splash_act;
    /**
     * Kept as a field so the save button and onDestroy can dismiss the language dialog.
     */
    private AlertDialog mAlertDialog;
    /**
     * Delay in milliseconds before MainActivity opens. It is first parsed from a string resource
     * in onCreate and replaced by the server's value when that value parses.
     */
    private Long timeout;
    /**
     * Assigned only in setAdmob and read after the delay in startMainActivity when
     * Constants.IS_GOOGLE_ADMOB is set.
     */
    private AdMobManager adMobManager;
    private ImageView mSplash_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestWindowFeature has to be called before any
        // content is added to the window.
        hideStatusBar();
        setContentView(R.layout.activity_splash);

        mSplash_image = findViewById(R.id.splash_image);

        String lang = PreferenceManager.getInstance(this).getCurrentLanguage();
        String currentLang = Locale.getDefault().getLanguage();
        // On a first run, with nothing stored and a Persian device locale, Persian is applied up
        // front and the installed version code is stored.
        if (lang.isEmpty() && currentLang.equals("fa")) {
            LanguageUtil.changeLanguage(SplashActivity.this, "fa");
            PreferenceManager.getInstance(splashActivity).setCurrentLanguage("fa");
            mSplash_image.setImageResource(R.drawable.splash);

            //get current version code and set to sharedPreference
            PackageInfo pinfo = null;
            // Stays 0 when the package lookup throws, so 0 is stored in that case.
            int versionCode = 0;
            try {
                pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            PreferenceManager.getInstance(splashActivity).setAppVersionCode(versionCode);
        }

        // Long.valueOf throws NumberFormatException if the resource is not a plain integer.
        timeout = Long.valueOf(getString(R.string.timeout));
        splashActivity = this;
        util = new Utils();

        // Views are looked up after setContentView. setupLanguage runs last because it may start
        // network work that ends in launching MainActivity.
        initView();
        setupLanguage();

    }

    private void initView() {
        mLayout_splash_act = findViewById(R.id.layout_splash_act);
    }

    private void hideStatusBar() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startMainActivity() {
        // The whole launch runs on the main looper after timeout milliseconds, so the activity may
        // already be destroyed by then; each branch checks isDestroyed before starting
        // MainActivity. With AdMob, the launch waits until showAppOpen invokes its callback.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (Constants.IS_GOOGLE_ADMOB) {
                adMobManager.showAppOpen(SplashActivity.this, () -> {
                    if (isDestroyed()) {
                        return;
                    }
                    splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                    // finish is posted 100 ms after MainActivity is started instead of being
                    // called immediately.
                    new Handler(Looper.getMainLooper()).postDelayed(SplashActivity.this::finish, 100);
                });
            } else {
                if (isDestroyed()) {
                    return;
                }
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                new Handler(Looper.getMainLooper()).postDelayed(SplashActivity.this::finish, 100);
            }
        }, timeout);
    }

    /**
     * Order of choice: a stored language wins, then a Persian device locale, then an IP check. For
     * example, stored "en" shows en_splash and sends the request. Nothing stored with locale "de"
     * starts the IP check: iran applies Persian, outside or failed opens the dialog, and any other
     * status does nothing, so the splash stays up.
     */
    private void setupLanguage() {
        String lang = PreferenceManager.getInstance(splashActivity).getCurrentLanguage();
        String currentLang = Locale.getDefault().getLanguage();
        if (!lang.isEmpty()) {
            LanguageUtil.changeLanguage(SplashActivity.this, lang);
            if (lang.equals("fa")) {
                mSplash_image.setImageResource(R.drawable.splash);
            } else {
                mSplash_image.setImageResource(R.drawable.en_splash);
            }
            checkFirstInstall();
        } else {
            if (currentLang.equals("fa")) {
                LanguageUtil.changeLanguage(SplashActivity.this, "fa");
                PreferenceManager.getInstance(splashActivity).setCurrentLanguage("fa");
                mSplash_image.setImageResource(R.drawable.splash);
                checkFirstInstall();
            } else {
                // A new Volley queue is created for this single IpChecker request.
                RequestQueue queue = Volley.newRequestQueue(this);
                IpChecker ipChecker = new IpChecker(status -> {
                    switch (status) {
                        case outside:
                        case failed:
                            // The dialog is given the stored language, empty here, so either
                            // choice is stored on save. The version code is stored on save and
                            // matches the avc header sent in sendRequest.
                            showLanguageDialog(lang, BuildConfig.VERSION_CODE);
                            break;
                        case iran:
                            LanguageUtil.changeLanguage(SplashActivity.this, "fa");
                            PreferenceManager.getInstance(splashActivity).setCurrentLanguage("fa");
                            mSplash_image.setImageResource(R.drawable.splash);
                            checkFirstInstall();
                            break;
                        default:
                            break;
                    }
                });
                queue.add(ipChecker);
            }
        }
    }

    /**
     * Only delegates to sendRequest. Every settled language path goes through it.
     */
    private void checkFirstInstall() {
        sendRequest();
    }


    /**
     * Builds a non-cancelable dialog and shows it only while the activity is not finishing; the
     * listeners are attached either way. The save button starts in the inactive colors and
     * switches to the active colors once either option is checked. Each checked-change listener
     * unchecks the other option, so at most one stays checked.
     */
    private void showLanguageDialog(String language, int versionCode) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.select_language_dialog, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false);
        mAlertDialog = dialog.create();
        if (!isFinishing()) {
            mAlertDialog.show();
        }

        LinearLayout mLayout_en = dialogView.findViewById(R.id.mLayout_en);
        LinearLayout mLayout_fa = dialogView.findViewById(R.id.mLayout_fa);
        Button mSave_button = dialogView.findViewById(R.id.save_button);

        RadioButton mRadio_fa = dialogView.findViewById(R.id.mRadio_fa);
        RadioButton mRadio_en = dialogView.findViewById(R.id.mRadio_en);

        changeButtonSetting(mSave_button);

        mLayout_en.setOnClickListener(v -> {
            if (!mRadio_en.isChecked()) {
                mRadio_en.setChecked(true);
            }
        });

        mLayout_fa.setOnClickListener(v -> {
            if (!mRadio_fa.isChecked()) {
                mRadio_fa.setChecked(true);
            }
        });

        mRadio_en.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mRadio_fa.setChecked(false);
                mSave_button.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageActive));
                mSave_button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });

        mRadio_fa.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mRadio_en.setChecked(false);
                mSave_button.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageActive));
                mSave_button.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });

        mSave_button.setOnClickListener(v -> {
            if (!mRadio_en.isChecked() && !mRadio_fa.isChecked()) {
                showToast();
            } else {
                // The language is applied and stored only when it differs from the passed-in one.
                // For example, with language "fa" and Persian picked, nothing changes, yet the
                // version code is still stored and the request still sent.
                if (mRadio_fa.isChecked() && !language.equals("fa")) {
                    LanguageUtil.changeLanguage(SplashActivity.this, "fa");
                    PreferenceManager.getInstance(splashActivity).setCurrentLanguage("fa");
                    mSplash_image.setImageResource(R.drawable.splash);
                } else if (mRadio_en.isChecked() && !language.equals("en")) {
                    LanguageUtil.changeLanguage(SplashActivity.this, "en");
                    PreferenceManager.getInstance(splashActivity).setCurrentLanguage("en");
                    mSplash_image.setImageResource(R.drawable.en_splash);
                }

                //set app version code to SharedPreference
                PreferenceManager.getInstance(splashActivity).setAppVersionCode(versionCode);
                // The dialog is dismissed before sendRequest starts, so it is gone before the
                // delayed launch.
                mAlertDialog.dismiss();
                checkFirstInstall();
            }
        });
    }

    /**
     * Reached when save is pressed with neither option checked.
     */
    private void showToast() {
        String message = getString(R.string.error_choose_language);
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // A text toast has no view for apps targeting Android 11 or later; it is then shown plain.
        if (toast.getView() != null) {
            TextView toastTextView = toast.getView().findViewById(android.R.id.message);
            Typeface typeface = ResourcesCompat.getFont(splashActivity, R.font.regular);
            toastTextView.setTypeface(typeface);
            toastTextView.setTextColor(Color.WHITE);
            toast.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        toast.show();
    }

    /**
     * Puts the button in its inactive colors and regular font. The radio listeners later switch it
     * to the active colors.
     */
    private void changeButtonSetting(Button button) {
        button.setBackgroundColor(getResources().getColor(R.color.colorChooseLanguageDeActive));
        button.setTextColor(getResources().getColor(R.color.colorTextChooseLanguageDeActive));
        Typeface typeface = ResourcesCompat.getFont(splashActivity, R.font.regular);
        button.setTypeface(typeface);
    }


    /**
     * Builds identifying headers and asks the server for the Ad configuration. tn is the
     * encryption of the package name, an underscore and the signing certificate SHA-1 fingerprint,
     * and pc1 carries the raw fingerprint. All three response outcomes end in setupAd, so the
     * launch proceeds whether the request succeeds or not.
     */
    private void sendRequest() {
        // Stays null when encryption throws; the exception is only printed and the header is then
        // put with a null value.
        String tn = null;
        try {
            tn = CryptoHandler.getInstance().encrypt(getPackageName() + "_"
                    + util.getCertificateSHA1Fingerprint(splashActivity), splashActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("pc1", util.getCertificateSHA1Fingerprint(splashActivity));
        headers.put("tn", tn);
        headers.put("s", "g");
        // The avc header carries the same version code that showLanguageDialog stores.
        headers.put("avn", BuildConfig.VERSION_NAME);
        headers.put("avc", String.valueOf(BuildConfig.VERSION_CODE));

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<Ad> call = null;
        try {
            // The base URL is the decryption of a string resource and is passed with the headers
            // and package name to getAdInfo.
            String base = CryptoHandler.getInstance().decrypt(getString(R.string.my_url), splashActivity);
            call = apiInterface.getAdInfo(base, headers, getPackageName());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        call.enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                // Only a successful response replaces the stored Ad. On an error code or a
                // failure, setupAd falls back to whatever Ad was stored on an earlier run, or to
                // the resource defaults if none was stored.
                if (response.isSuccessful()) {
                    Ad ad = response.body();
                    PreferenceManager.getInstance(splashActivity).setAdObj(decryptAd(ad));
                    try {
                        // A value of "3000" makes the launch wait 3000 ms. A null or non-numeric
                        // value throws, the catch ignores it, and the earlier timeout is kept.
                        timeout = Long.valueOf(ad.getTimeout());
                    } catch (Exception e) {
                    }
                    setupAd();
                } else {
                    Log.e(TAG, "onResponse: must stay at splash");
                    setupAd();
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                setupAd();
            }
        });
    }

    /**
     * Base64-decodes ten string fields of the same object in place and returns it. Other fields,
     * such as the content rating, the timeout and the boolean flags, are left as received.
     */
    private Ad decryptAd(Ad ad) {
        ad.setId(util.decodeBase64(ad.getId()));
        ad.setPackagename(util.decodeBase64(ad.getPackagename()));
        ad.setApp_id(util.decodeBase64(ad.getApp_id()));
        ad.setBanner_id(util.decodeBase64(ad.getBanner_id()));
        ad.setInter_id(util.decodeBase64(ad.getInter_id()));
        ad.setRate_id(util.decodeBase64(ad.getRate_id()));
        ad.setNative_id(util.decodeBase64(ad.getNative_id()));
        ad.setReward_id(util.decodeBase64(ad.getReward_id()));
        ad.setPrivacy_google(util.decodeBase64(ad.getPrivacy_google()));
        ad.setAppOpenId(util.decodeBase64(ad.getAppOpenId()));
        return ad;
    }

    /**
     * With a stored Ad, each Constants flag is set only when the Ad's flag is true and is never
     * reset to false here. With no stored Ad, AdMob is enabled with the IDs from resources.
     * startMainActivity is called in every case.
     */
    private void setupAd() {
        Ad ad = PreferenceManager.getInstance(splashActivity).getAdObj();
        if (ad != null) {
            if (ad.isGoogle_admob()) {
                Constants.IS_GOOGLE_ADMOB = true;
                setAdmob(false);
            }
            if (ad.isGoogle_apbrain()) {
                Constants.IS_GOOGLE_APPBRAIN = true;
            }
        } else {
            Constants.IS_GOOGLE_ADMOB = true;
            setAdmob(true);
        }

        startMainActivity();
    }


    /**
     * IDs come from string resources when no Ad is stored, otherwise from the stored Ad.
     * isGoogleAdmob stays false on the resource path and is passed to initAppOpen. A null app-open
     * ID falls back to the resource ID.
     */
    private void setAdmob(boolean isAdSharedEmpty) {
        String content = "", app_id = "", inter_id = "",
                banner_id = "", rate_id = "";
        boolean isGoogleAdmob = false;
        if (isAdSharedEmpty) {
            content = getString(R.string.cr);
            app_id = getString(R.string.aoa);
            inter_id = getString(R.string.ain);
            banner_id = getString(R.string.abnt);
            rate_id = getString(R.string.arbnt);
        } else {
            content = PreferenceManager.getInstance(splashActivity).getAdObj().getContent_rating();
            app_id = PreferenceManager.getInstance(splashActivity).getAdObj().getAppOpenId();
            inter_id = PreferenceManager.getInstance(splashActivity).getAdObj().getInter_id();
            banner_id = PreferenceManager.getInstance(splashActivity).getAdObj().getBanner_id();
            rate_id = PreferenceManager.getInstance(splashActivity).getAdObj().getRate_id();
            isGoogleAdmob = PreferenceManager.getInstance(splashActivity).getAdObj().isGoogle_admob();
        }
        if (app_id == null) {
            app_id = getString(R.string.aoa);
        }
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
        try {
            // A rating of "G" sets the maximum ad content rating. "null", "" or " " leave the
            // configuration unchanged. A null content passes the contains check, throws on
            // isEmpty, and the catch also leaves it unchanged.
            String[] noRatingValues = {"null", "", " "};
            if (!Arrays.asList(noRatingValues).contains(content) && !content.isEmpty()) {
                requestConfiguration = requestConfiguration.toBuilder()
                        .setMaxAdContentRating(content)
                        .build();
            } else {
                requestConfiguration = requestConfiguration.toBuilder()
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestConfiguration = requestConfiguration.toBuilder()
                    .build();
        }
        // The request configuration is set before initialize so that it applies to the ads loaded
        // below.
        MobileAds.setRequestConfiguration(requestConfiguration);

        MobileAds.initialize(this, initializationStatus -> {
        });

        // The interstitial ID goes to getInstance, and then the app-open ad and the two banners
        // are set up on the same manager.
        adMobManager = AdMobManager.getInstance(this, inter_id);
        adMobManager.initAppOpen(this, isGoogleAdmob, app_id);
        adMobManager.loadFirstBanner(this, banner_id);
        adMobManager.loadRateBanner(this, rate_id);
    }

    /**
     * Left empty so the back button does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the language dialog if it is still showing, so it does not outlive its
        // activity window.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}
