/*
 * Runs the first screen of a photo-to-clip flow. A select panel switches, after an interstitial ad
 * and the storage permission, to a three-column grid of device JPEG photos, or of sample images
 * copied from assets when the device has none; the screen also leads to the sound picker and to a
 * list of saved videos. On view creation it prepares the shared interstitial manager, binds views,
 * hides the saved-videos entry when storage access or videos are missing, installs a Back handler
 * and, when online, checks for a remote custom dialog and a newer app version. Back either
 * confirms leaving the grid or runs a double-press exit that periodically offers a rating dialog.
 * Shared state lives in static fields of BaseDrawerActivity and Constants and in PreferenceManager
 * counters.
 */
package com.welvanor.clipsaz.ui.fragment.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.network.ConnectionUtils;
import com.welvanor.clipsaz.ui.activity.BaseDrawerActivity;
import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.fragment.sound.SoundFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoListFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoMakerFragment;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;
import com.welvanor.clipsaz.util.Utils;
import com.welvanor.clipsaz.util.admanager.AdMobManager;
import com.welvanor.clipsaz.util.admanager.AppBrainManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Handles its own clicks through onClick; every listener registered in initView points back to
 * this instance.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PhotoFragment";
    /**
     * True for 2 seconds after a first Back press on the select panel; a second press inside that
     * window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Request code handed to startUpdateFlowForResult for both flexible and immediate Play
     * updates; this class does not read a result for it.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 100;
    private Utils utils;
    /**
     * Installed versionCode captured by checkNewVersion before the store scrape starts, so
     * onPostExecute can compare the scraped number against it.
     */
    private int versionCode;
    private ImageView noPhotoIcon;
    private TextView noPhotoText;
    private LinearLayout mLayout_fragment_photo, mLayout_select;
    private RelativeLayout mLayout_photo_list;
    private static final int COLUMNS_COUNT = 3;
    private RecyclerView mPhoto_recycler_view;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    private static final int REQUEST_TAKE_PERMISSION = 200;
    private LinearLayout mLayout_my_clips;
    /**
     * Created only in checkInAppUpdateAvailability, so it stays null on the remote-version and
     * scrape paths; onResume and onDestroy both guard on that.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Watches flexible-update progress; registered just before a flexible flow starts and removed
     * once the download completes, the flow fails to start, or the fragment is destroyed.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The interstitial manager is a static shared with the activity, created here only if no
        // other screen made it, using the interstitial id from stored ad settings. Creation errors
        // are printed and swallowed.
        if (BaseDrawerActivity.adMobManager == null) {
            try {
                BaseDrawerActivity.adMobManager = AdMobManager.getInstance(getContext(), PreferenceManager.getInstance(getContext()).getAdObj().getInter_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Called on every view creation; if the manager is still null, the
            // NullPointerException lands in this catch and the screen carries on without it.
            BaseDrawerActivity.adMobManager.checkInterstitial(view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView must run first, because setupValues hides mLayout_my_clips and setBackEvent
        // needs getView, which is already set when onViewCreated runs.
        initView(view);
        setupValues();
    }

    /**
     * Assumes the host is MainActivity, otherwise the cast throws. Showing the banner here pairs
     * with getPhotos hiding it when the grid opens.
     */
    private void initView(View view) {
        ((MainActivity) getActivity()).showBanner();
        noPhotoIcon = view.findViewById(R.id.noPhotoIcon);
        noPhotoText = view.findViewById(R.id.noPhotoText);

        mLayout_fragment_photo = view.findViewById(R.id.layout_fragment_photo);
        mLayout_select = view.findViewById(R.id.layout_select);

        mLayout_photo_list = view.findViewById(R.id.layout_photo_list);

        mPhoto_recycler_view = view.findViewById(R.id.photo_recycler_view);

        mLayout_my_clips = view.findViewById(R.id.layout_my_clips);
        // The saved-videos entry, Select, Choose Sound and Back all route to onClick.
        mLayout_my_clips.setOnClickListener(this);

        view.findViewById(R.id.photo_select).setOnClickListener(this);
        view.findViewById(R.id.layout_choose_sound).setOnClickListener(this);
        view.findViewById(R.id.layout_back).setOnClickListener(this);
    }

    private void setupValues() {
        // utils is needed later by the positive button of customDialog.
        utils = new Utils();
        // On Android 6.0 (API 23) and later the saved-videos entry is hidden when either storage
        // permission is missing; the || short-circuits, so the MediaStore query is skipped in that
        // case. Earlier versions grant permissions at install, so only the video count matters
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (needPermission() || fetchVideoSize() == 0) {
                mLayout_my_clips.setVisibility(View.GONE);
            }
        } else {
            if (fetchVideoSize() == 0) {
                mLayout_my_clips.setVisibility(View.GONE);
            }
        }

        // remove all photos
        Constants.PHOTOS_PATH_LIST.clear();
        // set on back press event
        setBackEvent();

        // Bumps the custom-dialog skip counter and sets the counted flag, so further runs of
        // setupValues leave the counter alone while the flag stays true. checkForCustomDialog
        // compares this counter with the remote skip_count.
        if (!PreferenceManager.getInstance(getActivity()).getCustomDialogSkipCounted()) {
            int skipCount = PreferenceManager.getInstance(getActivity()).getCustomDialogSkipCount();
            PreferenceManager.getInstance(getActivity()).setCustomDialogSkipCount(skipCount + 1);
            PreferenceManager.getInstance(getActivity()).setCustomDialogSkipCounted(true);
        }

        // Both remote checks need the network; offline, neither the custom dialog nor any version
        // check runs.
        if (ConnectionUtils.isInternetAvailable(getActivity())) {
            checkForCustomDialog();
            checkForNewVersion();
        }
    }

    /**
     * Reached once the Select interstitial closes or fails to load. On 6.0 and later, access goes
     * through the runtime permission path, which calls getPhotos at once if both permissions are
     * already held; older versions load the photos straight away.
     */
    private void startEdit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermission();
        } else {
            getPhotos();
        }
    }

    /**
     * Reports whether either external storage permission is missing, without asking for it.
     * Example: read granted and write denied gives a one-element list, so the result is true and
     * the saved-videos entry is hidden.
     */
    private boolean needPermission() {
        boolean needPermission = false;
        String[] params = null;
        String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String readExternalStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), writeExternalStorage);
        int hasReadExternalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), readExternalStorage);

        List<String> permissions = new ArrayList<>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(writeExternalStorage);
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(readExternalStorage);

        if (!permissions.isEmpty()) {
            params = permissions.toArray(new String[permissions.size()]);
        }
        if (params != null && params.length > 0)
            needPermission = true;

        return needPermission;
    }

    /**
     * Performs the same check as needPermission but requests only the missing permissions. When
     * both are held it loads the photos at once; otherwise getPhotos waits for
     * onRequestPermissionsResult.
     */
    private void getPermission() {
        String[] params = null;
        String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String readExternalStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // -1 equals PackageManager.PERMISSION_DENIED, so a check that throws counts as not granted
        // and that permission is requested.
        int hasWriteExternalStoragePermission = -1;
        try {
            hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), writeExternalStorage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int hasReadExternalStoragePermission = -1;
        try {
            hasReadExternalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), readExternalStorage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> permissions = new ArrayList<>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(writeExternalStorage);
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(readExternalStorage);

        if (!permissions.isEmpty()) {
            params = permissions.toArray(new String[permissions.size()]);
        }
        if (params != null && params.length > 0) {
            // Uses the fragment's own requestPermissions so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(params, REQUEST_TAKE_PERMISSION);
        } else {
            // We already have permission, so handle as normal
            getPhotos();
        }
    }

    /**
     * Switches from the select panel to the grid and fills it. When MediaStore returns no JPEGs,
     * bundled sample images are copied out of assets, so the grid stays empty only if that copy
     * also yields nothing.
     */
    private void getPhotos() {
        mLayout_select.setVisibility(View.GONE);
        mLayout_photo_list.setVisibility(View.VISIBLE);
        mPhoto_recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS_COUNT));
        ArrayList<String> photosPathList = fetchPhotosPath();
        if (photosPathList.isEmpty()) {
            copyAssets(photosPathList);
        }
        // The adapter receives the candidate paths built here; Choose Sound later checks
        // Constants.PHOTOS_PATH_LIST, not this list.
        PhotoAdapter mPhoto_adapter = new PhotoAdapter(photosPathList, true);
        mPhoto_recycler_view.setAdapter(mPhoto_adapter);
        // The banner is hidden while the photo grid is shown. Exit in the back dialog shows it again.
        try {
            ((MainActivity) getActivity()).hideBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every top-level asset whose name contains ".jpg" into the app's internal files
     * directory, overwriting any file with the same name, and appends each copied path to
     * photosPathList. Example: assets a.jpg, b.jpg and readme.txt give two paths under
     * getFilesDir().
     */
    private void copyAssets(ArrayList<String> photosPathList) {
        AssetManager assetManager = getContext().getAssets();

        String[] files = null;
        try {
            // Listing the empty path returns only the names at the root of the assets folder; the
            // contents of subfolders are not included.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for (String filename : files) {
            // A substring match rather than a suffix check, so a name with ".jpg" anywhere in it
            // qualifies.
            if (filename.contains(".jpg")) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(filename);
                    File outFile = new File(getContext().getFilesDir(), filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                    // The path is added only after the copy, flush and close have all succeeded; a
                    // file whose copy throws is logged and left out, so the list holds only
                    // completed copies.
                    photosPathList.add(outFile.getPath());
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of input; the caller closes both streams.
     * Example: a 2,500-byte asset is written as 1024, 1024 and 452 bytes.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Replaces the main container and adds the step to the back stack. On return the view is
     * created again, and onViewCreated runs setupValues anew, including its clearing of
     * Constants.PHOTOS_PATH_LIST.
     */
    private void openSoundFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new SoundFragment(), "sound_fragment_tag")
                .addToBackStack("SoundFragment")
                .commit();
    }

    private void openVideoMakerFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new VideoMakerFragment(), "video_maker_fragment_tag")
                .addToBackStack("VideoMakerFragment")
                .commit();
    }

    /**
     * Posts the transaction 10 ms later on the main looper. commitAllowingStateLoss lets it go
     * through even if the activity state was saved in the meantime, and the banner is hidden
     * afterwards.
     */
    private void openVideoListFragment() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new VideoListFragment(), "video_list_fragment_tag")
                        .addToBackStack("VideoListFragment")
                        .commitAllowingStateLoss();
                // The cast assumes MainActivity; a failure is printed and ignored.
                try {
                    ((MainActivity) getActivity()).hideBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);

    }

    /**
     * Counts MediaStore videos whose file path contains the app folder on primary external
     * storage; only the size of the collected list is used.
     */
    private int fetchVideoSize() {
        ArrayList<String> listOfAllVideos = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfVideo;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

        final String orderBy = MediaStore.Video.Media.DATE_TAKEN;

        // The ? placeholder is bound from selectionArgs, so the path goes in as a parameter rather
        // than being spliced into the SQL.
        String selection = MediaStore.Video.Media.DATA + " like?";

        String selectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.folder_name) + "/";

        // Wildcards on both sides match anywhere in the path. Example: with the external directory
        // at /storage/emulated/0 the pattern is %/storage/emulated/0/<folder_name>/%, which
        // matches files in that folder and in its subfolders.
        String[] selectionArgs = new String[]{"%" + selectPath + "%"};


        cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);

        // getColumnIndexOrThrow throws when the column is absent; DATA is the first entry of the
        // projection.
        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfVideo = cursor.getString(column_index_data);

            listOfAllVideos.add(absolutePathOfVideo);
        }
        cursor.close();

        return listOfAllVideos.size();

    }

    /**
     * Returns the absolute paths of all JPEG images in external MediaStore, ordered by DATE_TAKEN
     * with SQLite's default ascending order, so the oldest come first. The filter accepts both the
     * image/jpeg and image/jpg spellings.
     */
    private ArrayList<String> fetchPhotosPath() {
        ArrayList<String> listOfAllPhotos = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        String absolutePathOfPhoto;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        String where = "mime_type='image/jpeg' OR mime_type='image/jpg'";

        // selectionArgs is null because the where clause has no placeholders.
        cursor = getActivity().getContentResolver().query(uri, projection, where, null, orderBy);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfPhoto = cursor.getString(column_index_data);

            listOfAllPhotos.add(absolutePathOfPhoto);
        }
        cursor.close();

        return listOfAllPhotos;

    }

    /**
     * Asks before leaving the photo grid. Exit clears the shared selection, shows the select panel
     * again and restores the banner hidden by getPhotos. Cancel has no listener, so it only
     * dismisses. setCancelable(false) blocks Back and outside taps, so one of the two buttons must
     * be chosen.
     */
    private void cancelPhotoSelectionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.exit_from_photo_list))
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remove all photos
                        Constants.PHOTOS_PATH_LIST.clear();
                        mLayout_select.setVisibility(View.VISIBLE);
                        mLayout_photo_list.setVisibility(View.GONE);
                        try {
                            ((MainActivity) getActivity()).showBanner();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(false)
                .show();

        // Styling happens after show() because AlertDialog builds its buttons and message view
        // only once it is shown; before that, getButton returns null.
        Typeface faceRegular = ResourcesCompat.getFont(getActivity(), R.font.regular);

        TextView message = alertDialog.findViewById(android.R.id.message);
        Button okBT = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelBT = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBT.setTextColor(getResources().getColor(R.color.colorText));
        okBT.setTextColor(getResources().getColor(R.color.colorSound));
        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorSound));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(faceRegular);
        }

        okBT.setTypeface(faceRegular);
        cancelBT.setTypeface(faceRegular);

        // Both buttons get the same params object, weight 8 with centre gravity, so they are laid
        // out alike.
        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLP.weight = 8;
        btnLP.gravity = Gravity.CENTER;
        cancelBT.setLayoutParams(btnLP);
        okBT.setLayoutParams(btnLP);
    }

    /**
     * Shows an interstitial before photo selection, trying AdMob first and AppBrain second. Each
     * branch, both failure callbacks included, ends in startEdit, so the user reaches the grid
     * whether or not an ad appears.
     */
    private void showAdPhotoSelect() {
        // AdMob is used only when it is enabled in Constants and the shared manager exists;
        // otherwise AppBrain alone is tried, or no ad at all.
        if (Constants.IS_GOOGLE_ADMOB && BaseDrawerActivity.adMobManager != null) {
            BaseDrawerActivity.adMobManager.showInterstitialAd(requireActivity(), new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    startEdit();
                }

                @Override
                public void onAdNotLoaded() {
                    // AdMob had no ad ready, so this falls back to AppBrain when it is enabled.
                    if (Constants.IS_GOOGLE_APPBRAIN) {
                        BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startEdit();
                            }

                            @Override
                            public void onAdNotLoaded() {
                                startEdit();
                            }
                        }, getActivity());
                    } else {
                        startEdit();
                    }
                }
            });
        } else if (Constants.IS_GOOGLE_APPBRAIN) {
            BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    startEdit();
                }

                @Override
                public void onAdNotLoaded() {
                    startEdit();
                }
            }, getActivity());
        } else {
            startEdit();
        }
    }

    /**
     * Uses the same AdMob-then-AppBrain cascade as showAdPhotoSelect, with every outcome leading
     * to openVideoListFragment.
     */
    private void showAdClips() {
        if (Constants.IS_GOOGLE_ADMOB && BaseDrawerActivity.adMobManager != null) {
            BaseDrawerActivity.adMobManager.showInterstitialAd(requireActivity(), new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    openVideoListFragment();
                }

                @Override
                public void onAdNotLoaded() {
                    if (Constants.IS_GOOGLE_APPBRAIN) {
                        BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                openVideoListFragment();
                            }

                            @Override
                            public void onAdNotLoaded() {
                                openVideoListFragment();
                            }
                        }, getActivity());
                    } else {
                        openVideoListFragment();
                    }
                }
            });
        } else if (Constants.IS_GOOGLE_APPBRAIN) {
            BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    openVideoListFragment();
                }

                @Override
                public void onAdNotLoaded() {
                    openVideoListFragment();
                }
            }, getActivity());
        } else {
            openVideoListFragment();
        }
    }

    /**
     * Fills the ad slot of the rate dialog only when AdMob is enabled; otherwise the slot keeps
     * showing its progress bar.
     */
    private void setupRateBannerAd(RelativeLayout adView_rate, ProgressBar mProgress) {
        if (Constants.IS_GOOGLE_ADMOB) {
            setAdmobRate(adView_rate, mProgress);
        }
    }

    /**
     * Reuses a banner offered by the shared manager when there is one; otherwise it builds a
     * medium-rectangle banner with BaseDrawerActivity.admobRateId. Either way the progress bar is
     * hidden once the ad view is placed. A failed load changes nothing, so the progress bar stays
     * visible.
     */
    private void setAdmobRate(RelativeLayout adView_rate, ProgressBar mProgress) {
        AdView adView = BaseDrawerActivity.adMobManager == null ? null : BaseDrawerActivity.adMobManager.showRateBanner();
        if (adView != null) {
            // Clears the slot before adding, so only the ad view remains in it.
            adView_rate.removeAllViews();
            adView_rate.addView(adView);
            mProgress.setVisibility(View.GONE);
        } else {
            adView = new AdView(requireContext());
            adView.setAdUnitId(BaseDrawerActivity.admobRateId);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // A final copy is needed because the anonymous listener captures it, and adView itself
            // is reassigned within this method.
            AdView finalAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView_rate.removeAllViews();
                    adView_rate.addView(finalAdView);
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // nothing to do here
                }
            });
        }
    }

    /**
     * Routes Back by which panel is visible: with the grid showing it asks for confirmation, and
     * on the select panel it runs the exit logic.
     */
    private void setupBack() {
        if (mLayout_select.getVisibility() != View.VISIBLE) { // photo list is shown
            cancelPhotoSelectionDialog();
        } else { // select screen is shown
            checkBackState();
        }
    }

    /**
     * A stored count of -1 means the user already rated, so Back only needs two presses within 2
     * seconds. Otherwise each completed double-press exit stores count+1, and once the stored
     * count is 3 the next Back shows the rating dialog instead and resets the count to 0. Example:
     * exits at counts 0, 1 and 2 store 1, 2 and 3, and the next Back on this screen opens the
     * rating dialog.
     */
    private void checkBackState() {
        int rateCount = PreferenceManager.getInstance(getActivity()).getRateDialogCount(); // -1 once the user has rated
        if (rateCount != -1) {
            if (rateCount == 3) {
                rateCount = 0;
                PreferenceManager.getInstance(getActivity()).setRateDialogCount(rateCount);
                showRateDialog();
            } else {
                // This is the second press inside the window, so the exit is recorded before the
                // activity finishes.
                if (doubleBackToExitPressedOnce) {
                    PreferenceManager.getInstance(getActivity()).setRateDialogCount(rateCount + 1);
                    getActivity().finish();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Utils.showSnackBar(mLayout_fragment_photo, R.string.exit_app, getActivity());
                // Clears the flag after 2 seconds, closing the window for a second press.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // Already rated, so this is a plain double-press exit with no counter update.
            if (doubleBackToExitPressedOnce) {
                getActivity().finish();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Utils.showSnackBar(mLayout_fragment_photo, R.string.exit_app, getActivity());
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Rating dialog with an embedded ad slot. Any change to the rating bar stores -1, which stops
     * checkBackState from counting, and closes the dialog. Exactly five stars calls
     * Utils.openAppRating; lower ratings show a snackbar.
     */
    private void showRateDialog() {
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        RatingBar mRating = dialogView.findViewById(R.id.rating);
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.exit_title))
                .setView(dialogView)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Consumes every key, so only Back has an effect, and it only dismisses
                        // the dialog without exiting the app.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return true;
                    }
                })
                .show();

        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // fromUser is not checked, so any rating change counts as having rated.
                PreferenceManager.getInstance(getActivity()).setRateDialogCount(-1);
                alert.dismiss();
                if (mRating.getRating() == 5) {
                    Utils.openAppRating(getActivity());
                } else {
                    Utils.showSnackBar(mLayout_fragment_photo, R.string.rating_bar, getActivity());
                }
            }
        });
        Typeface faceRegular = ResourcesCompat.getFont(getActivity(), R.font.regular);
        // set ads for rate dialog box
        RelativeLayout adView_rate = dialogView.findViewById(R.id.adView_rate);
        ProgressBar mProgress = dialogView.findViewById(R.id.progress); // ProgressBar
        setupRateBannerAd(adView_rate, mProgress);

        // Looked up after show() so that the title view exists; when it is absent, only the
        // default styling applies.
        TextView mtitle = alert.findViewById(R.id.alertTitle);
        if (mtitle != null) {
            mtitle.setTypeface(faceRegular);
            mtitle.setTextColor(getResources().getColor(R.color.colorSound));
        }
    }

    /**
     * Requires the fragment's view, so it can run only after view creation, as it does from
     * setupValues. The view takes focus so that its key listener receives Back.
     */
    private void setBackEvent() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus(); // without focus back event not work
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once, since a press delivers both a
                // down and an up event; returning true consumes that up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    setupBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Update prompt whose update button calls Utils.openAppRating. Later finishes the activity
     * only when the remote settings mark the update as forced; otherwise the button just
     * dismisses. On the scrape path adObj is null, so Later only dismisses there.
     */
    private void forceUpdateDialog(String title, String desc, String doUpdate, String cancel) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(doUpdate, (dialog, which) -> Utils.openAppRating(getActivity()))
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (BaseDrawerActivity.adObj != null && BaseDrawerActivity.adObj.getAutoUpdate().isForce()) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
        Typeface faceRegular = ResourcesCompat.getFont(getActivity(), R.font.regular);

        TextView message = alertDialog.findViewById(android.R.id.message);
        TextView titled = alertDialog.findViewById(R.id.alertTitle);
        Button okBT = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelBT = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBT.setTextColor(getResources().getColor(R.color.colorText));
        okBT.setTextColor(getResources().getColor(R.color.colorSound));
        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorSound));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(faceRegular);
        }
        if (titled != null) {
            titled.setTextColor(getResources().getColor(R.color.colorSound));
            titled.setTypeface(faceRegular);
        }
        okBT.setTypeface(faceRegular);
        cancelBT.setTypeface(faceRegular);

        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLP.weight = 8;
        btnLP.gravity = Gravity.CENTER;
        cancelBT.setLayoutParams(btnLP);
        okBT.setLayoutParams(btnLP);
    }

    /**
     * Remote-configured message dialog. The positive button opens intent_uri for type "1" and
     * sends an SMS with intent_body for type "2"; any other type just dismisses. The negative
     * button finishes the activity when the dialog is marked forced.
     */
    private void customDialog(String title, String desc, String doUpdate, String cancel) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(doUpdate, (dialog, which) -> {
                    // adObj is read without a null check; this dialog is opened only from
                    // checkForCustomDialog, which requires adObj to be non-null.
                    if (BaseDrawerActivity.adObj.getDialog().getType().equals("1")) {
                        utils.openSpecificUrl(getActivity(), BaseDrawerActivity.adObj.getDialog().getIntent_uri());
                    }
                    if (BaseDrawerActivity.adObj.getDialog().getType().equals("2")) {
                        utils.sendSMS(getActivity(), BaseDrawerActivity.adObj.getDialog().getIntent_body());
                    }
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    if (BaseDrawerActivity.adObj != null && BaseDrawerActivity.adObj.getDialog().isForce()) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
        Typeface faceRegular = ResourcesCompat.getFont(getActivity(), R.font.regular);

        TextView message = alertDialog.findViewById(android.R.id.message);
        TextView titled = alertDialog.findViewById(R.id.alertTitle);
        Button okBT = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button cancelBT = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBT.setTextColor(getResources().getColor(R.color.colorText));
        okBT.setTextColor(getResources().getColor(R.color.colorSound));
        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorSound));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(faceRegular);
        }
        if (titled != null) {
            titled.setTextColor(getResources().getColor(R.color.colorSound));
            titled.setTypeface(faceRegular);
        }
        okBT.setTypeface(faceRegular);
        cancelBT.setTypeface(faceRegular);

        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLP.weight = 8;
        btnLP.gravity = Gravity.CENTER;
        cancelBT.setLayoutParams(btnLP);
        okBT.setLayoutParams(btnLP);
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails, in which case any
     * remote version above 0 triggers the prompt.
     */
    private int appVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Stores versionCode before starting the scrape so that onPostExecute has a value to compare
     * with; each call starts one background task.
     */
    private void checkNewVersion() throws PackageManager.NameNotFoundException {

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        versionCode = info.versionCode;
        new FetchAppVersionFromGooglePlayStore().execute();

    }

    /**
     * Picks the version check from the remote autoUpdate type. Type "1" uses Play in-app updates
     * on Lollipop (API 21) and later, and otherwise compares the installed versionCode with
     * last_playstore_version. Type "2" always does that comparison, and other types do nothing.
     * With no remote settings it falls back to reading the store listing. Example: installed 12
     * and remote "14" shows forceUpdateDialog, while remote "12" shows nothing.
     */
    private void checkForNewVersion() {
        if (BaseDrawerActivity.adObj != null) {
            if (BaseDrawerActivity.adObj.getAutoUpdate().getType().equals("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    checkInAppUpdateAvailability();
                } else {
                    if (appVersionCode() < Integer.parseInt(BaseDrawerActivity.adObj.getAutoUpdate().getLast_playstore_version())) {
                        forceUpdateDialog(BaseDrawerActivity.adObj.getAutoUpdate().getDialog_title(),
                                BaseDrawerActivity.adObj.getAutoUpdate().getDialog_description(),
                                BaseDrawerActivity.adObj.getAutoUpdate().getButton_ok_text(),
                                BaseDrawerActivity.adObj.getAutoUpdate().getButton_cancel_text());
                    }
                }
            }
            if (BaseDrawerActivity.adObj.getAutoUpdate().getType().equals("2")) {
                if (appVersionCode() < Integer.parseInt(BaseDrawerActivity.adObj.getAutoUpdate().getLast_playstore_version())) {
                    forceUpdateDialog(BaseDrawerActivity.adObj.getAutoUpdate().getDialog_title(),
                            BaseDrawerActivity.adObj.getAutoUpdate().getDialog_description(),
                            BaseDrawerActivity.adObj.getAutoUpdate().getButton_ok_text(),
                            BaseDrawerActivity.adObj.getAutoUpdate().getButton_cancel_text());
                }
            }
        } else {
            try {
                checkNewVersion();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the remote dialog unless its type is "0", once the stored skip counter exceeds
     * skip_count, and then resets the counter to 0. Example: with skip_count 2 the dialog appears
     * when the counter reaches 3, and counting starts again from 0.
     */
    private void checkForCustomDialog() {
        if (BaseDrawerActivity.adObj != null) {
            if (!BaseDrawerActivity.adObj.getDialog().getType().equals("0")) {
                if (PreferenceManager.getInstance(getActivity()).getCustomDialogSkipCount() > BaseDrawerActivity.adObj.getDialog().getSkip_count()) {
                    PreferenceManager.getInstance(getActivity()).setCustomDialogSkipCount(0);
                    customDialog(BaseDrawerActivity.adObj.getDialog().getTitle(),
                            BaseDrawerActivity.adObj.getDialog().getDescription(),
                            BaseDrawerActivity.adObj.getDialog().getButton_text_ok(),
                            BaseDrawerActivity.adObj.getDialog().getButton_text_cancel());
                }
            }
        }
    }

    /**
     * Select and My Clips each go through an interstitial first, and Back in the grid asks for
     * confirmation. Choose Sound proceeds only when Constants.PHOTOS_PATH_LIST holds at least one
     * path; otherwise it shows an error snackbar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_select:
                showAdPhotoSelect();
                break;

            case R.id.layout_my_clips:
                showAdClips();
                break;

            case R.id.layout_back:
                cancelPhotoSelectionDialog();
                break;

            case R.id.layout_choose_sound:
                if (!Constants.PHOTOS_PATH_LIST.isEmpty()) {
                    openSoundFragment();
                } else {
                    Utils.showSnackBar(mLayout_fragment_photo, R.string.error_photo, getActivity());
                }
                break;
        }
    }

    /**
     * Queries Play for update info. When an update is available, a flexible update is preferred,
     * and its install-state listener is registered before the flow starts so the DOWNLOADED event
     * cannot be missed. Otherwise an immediate update starts if that type is allowed. Failures are
     * only logged.
     */
    private void checkInAppUpdateAvailability() {
        appUpdateManager = AppUpdateManagerFactory.create(getActivity());

        // Task that checks whether an update is available.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                // A finished download only needs the user's go-ahead to install; the snackbar
                // offers that and removes the listener.
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            }
        };

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    startAppUpdateFlexible(appUpdateInfo);

                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    startAppUpdateImmediate(appUpdateInfo);
                }
            }
        });

        appUpdateInfoTask.addOnFailureListener(e -> Log.e(TAG, "checkInAppUpdateAvailability: " + e.getMessage()));

    }

    /**
     * Starts the blocking update flow; on SendIntentException the error is printed and nothing
     * else happens.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    getActivity(),
                    REQ_CODE_VERSION_UPDATE
            );
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure the listener registered in checkInAppUpdateAvailability is removed, because no
     * download will follow.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, getActivity(), REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    /**
     * Indefinite snackbar whose Install action calls completeUpdate to install the downloaded
     * update. The listener is removed here because its only job, spotting the download, is done.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        Snackbar snackbar = Snackbar.make(mLayout_fragment_photo, getString(R.string.update_done), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.install), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));

        snackbar.show();
        unregisterInstallStateUpdListener();
    }

    /**
     * Runs from onResume, and only after checkInAppUpdateAvailability has created the manager. A
     * flexible update that finished downloading while the app was away gets the install snackbar,
     * and an immediate update already in progress is resumed.
     */
    private void checkNewAppVersionState() {
        if (appUpdateManager != null) {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(
                            appUpdateInfo -> {
                                //FLEXIBLE:
                                //If the update is downloaded but not installed,
                                //notify the user to complete the update.
                                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
                                    popupSnackbarForCompleteUpdateAndUnregister();

                                //IMMEDIATE:
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    // If an in-app update is already running, resume the update.
                                    startAppUpdateImmediate(appUpdateInfo);
                                }
                            });
        }
    }

    /**
     * Guarded so that nothing happens when the in-app path never ran or no listener was created.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Background fallback version check that loads the app's store listing with Jsoup and takes
     * the text next to "Current Version". It needs the fragment attached, both for getPackageName
     * here and for the string resources in onPostExecute.
     */
    private class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // "0" remains when the page loads without a matching element or the request fails; ""
            // is returned when the package name cannot be read.
            String newVersion = "0";
            String package_name = "";
            try {
                package_name = getActivity().getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

            if (!TextUtils.isEmpty(package_name)) {
                Log.e(TAG, "PackageName: " + package_name);
            }

            // Uses a 5-second timeout; an IOException, timeouts included, is logged and the
            // default result is kept.
            try {
                Document document = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=" + package_name + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();

                if (document != null) {
                    Elements elements = document.getElementsContainingOwnText("Current Version");

                    // With several matches or siblings, the last sibling's text of the last
                    // matching element wins, because each one overwrites newVersion.
                    for (Element ele : elements) {
                        if (ele.siblingElements() != null) {
                            Elements siblings = ele.siblingElements();
                            for (Element sibling : siblings) {
                                newVersion = sibling.text();
                            }
                        }
                    }
                }

            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return newVersion;
        }

        /**
         * Runs on the main thread. An empty result skips the check; otherwise the text must parse
         * as a whole integer, and a parse failure is logged, so no dialog appears. Example: "15"
         * against installed 12 shows the prompt, while "0" never does for a positive versionCode.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    int newVersion = Integer.parseInt(result);
                    if (versionCode < newVersion) {
                        forceUpdateDialog(getString(R.string.update_title), getString(R.string.force_update), getString(R.string.update_now), getString(R.string.later));
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }

    }

    /**
     * Only the first grant result is checked: that is the write permission whenever it was among
     * those requested, and the read permission otherwise. If it is denied, nothing happens and the
     * select panel stays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_TAKE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getPhotos();
        }
    }

    /**
     * Removes the Play install listener so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        unregisterInstallStateUpdListener();
        super.onDestroy();
    }

    /**
     * Rechecks pending Play updates each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNewAppVersionState();
    }
}
