/*
 * Builds a video from the photos and the optional sound already chosen on earlier screens, and
 * lets the user set how many seconds each photo shows and preview the sound. The selection lives
 * in static fields of Constants (PHOTOS_PATH_LIST, SOUND_URI, SOUND_NAME, TIME), which this screen
 * reads, changes and clears on back. When a sound exists at view creation, checkSound builds the
 * media player and the MyFfmpeg wrapper. makeVideo sends the photos, sound and seconds to
 * MyFfmpeg, and its callbacks manage the progress dialog. On success, an optional interstitial ad
 * chain runs and then VideoFragment opens; on failure, a dialog is shown.
 */
package com.welvanor.clipsaz.ui.fragment.video;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.clipsaz.MyFfmpeg;
import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.ui.activity.BaseDrawerActivity;
import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.fragment.photo.PhotoAdapter;
import com.welvanor.clipsaz.ui.fragment.photo.PhotoFragment;
import com.welvanor.clipsaz.ui.fragment.sound.SoundFragment;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;
import com.welvanor.clipsaz.util.Time;
import com.welvanor.clipsaz.util.Utils;
import com.welvanor.clipsaz.util.admanager.AdMobManager;
import com.welvanor.clipsaz.util.admanager.AppBrainManager;
import com.welvanor.clipsaz.util.mediaplayer.MediaPlayerHolder;
import com.welvanor.clipsaz.util.mediaplayer.PlaybackInfoListener;
import com.welvanor.clipsaz.util.mediaplayer.PlayerAdapter;

/**
 * The fragment is its own listener for the five clickable layouts, the duration spinner and the
 * MyFfmpeg callbacks, so every callback works on the fields below.
 */
public class VideoMakerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener , MyFfmpeg.OnExecuteFFmpeg {

    private static final String TAG = "VideoMakerFragment";


    private RecyclerView mSelected_photo_recycler_view;
    private ImageView mChoose_sound_icon;
    private LinearLayout mLayout_fragment_video_maker;
    private LinearLayout mLayout_container;
    private Spinner mSpinner;
    private TextView mSound_name;
    /**
     * Counts onItemSelected calls; the count decides whether a selection is copied into
     * Constants.TIME.
     */
    private int mSpinner_check;
    private ImageView mPlay_image;

    /**
     * Set only by initPlaybackController, so it stays null when no sound URI existed at view
     * creation; that is why the release calls check it first.
     */
    private PlayerAdapter mPlayer_adapter;

    /**
     * Created in checkSound only when a sound is set; makeVideo is reached only after the click
     * handler has seen a non-empty SOUND_URI.
     */
    private MyFfmpeg myFfmpeg;

    /**
     * Shown by makeVideo and onFfStart and dismissed by the success, finish and failure callbacks;
     * each show replaces the instance held here.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_maker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Creates the shared AdMobManager on first use, with the interstitial id stored in
        // preferences; a failure is only logged so the screen still opens.
        if(BaseDrawerActivity.adMobManager== null){
            try {
                BaseDrawerActivity.adMobManager=AdMobManager.getInstance(getContext(), PreferenceManager.getInstance(getContext()).getAdObj().getInter_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Kept in its own try because adMobManager can still be null if the creation above threw;
        // the resulting exception is caught and logged.
        try {
            BaseDrawerActivity.adMobManager.checkInterstitial(view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must run before setupValues, which reads every view field that is assigned here.
        initView(view);
        setupValues();
    }

    private void initView(View view){
        mSelected_photo_recycler_view=view.findViewById(R.id.selected_photo_recycler_view);
        mChoose_sound_icon=view.findViewById(R.id.choose_sound_icon);
        mLayout_fragment_video_maker=view.findViewById(R.id.layout_fragment_video_maker);
        mLayout_container=view.findViewById(R.id.layout_container);
        mSound_name=view.findViewById(R.id.sound_name);
        mPlay_image=view.findViewById(R.id.play_image);

        mSpinner =view.findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(this);

        view.findViewById(R.id.layout_choose_sound).setOnClickListener(this);
        view.findViewById(R.id.layout_back).setOnClickListener(this);
        view.findViewById(R.id.layout_make_video).setOnClickListener(this);
        view.findViewById(R.id.layout_remove_song).setOnClickListener(this);
        view.findViewById(R.id.layout_play).setOnClickListener(this);
    }

    /**
     * The MediaPlayerHolder is exposed only through the PlayerAdapter interface, and its listener
     * keeps the play/pause icon in step with playback. Each call makes a new player, so a
     * returning screen never reuses a released one.
     */
    private void initPlaybackController() {
        MediaPlayerHolder mMediaPlayerHolder = new MediaPlayerHolder(getActivity());
        mMediaPlayerHolder.setPlaybackInfoListener(new PlaybackListener());
        mPlayer_adapter = mMediaPlayerHolder;
    }

    /**
     * checkSound runs first because it creates the player and MyFfmpeg that later actions use;
     * setBackEvent can call getView() because the view returned by onCreateView is already
     * attached to the fragment.
     */
    private void setupValues(){
        checkSound();
        setSpinner();
        setSelectedPhotoRecycler();
        setBackEvent();
    }

    // switches the play/pause icon with the player state
    public class PlaybackListener extends PlaybackInfoListener {

        @Override
        public void onStateChanged(int state) {
            // The state is compared by its string name; states other than PAUSED and PLAYING leave
            // the icon as it is.
            String stateToString = PlaybackInfoListener.convertStateToString(state);
            onLogUpdated(String.format("onStateChanged(%s)", stateToString));
            switch (stateToString){
                case "PAUSED":
                    mPlay_image.setImageResource(R.drawable.play);
                    break;

                case "PLAYING":
                    mPlay_image.setImageResource(R.drawable.pause);
                    break;
            }
        }

        @Override
        public void onPlaybackCompleted() {
            mPlay_image.setImageResource(R.drawable.play);
        }

        @Override
        public void onLogUpdated(String message) {
            Log.e(TAG, "onLogUpdated: "+message+"\n");
        }
    }

    private void setSpinner(){

        // makeVideo parses only the first character of the chosen label as seconds, so each of
        // these five labels must begin with its single digit.
        String[] time_values={getString(R.string.one_sec),getString(R.string.two_sec),getString(R.string.four_sec),getString(R.string.six_sec),getString(R.string.eight_sec)};
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,time_values);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(adapter);
        // Restores the last chosen duration: Time.getPosition maps the label in Constants.TIME to
        // a spinner position.
        mSpinner.setSelection(Time.getPosition(Constants.TIME));

        // Recolors the selected item's text on every layout pass. The getActivity check stops
        // getResources from running after the fragment has detached.
        mSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(getActivity()!=null){
                    ((TextView)mSpinner.getSelectedView()).setTextColor(getResources().getColor(R.color.colorText));
                }
            }
        });
    }

    private void setSelectedPhotoRecycler(){
        // With reverseLayout set to true, items are laid out starting from the end of the
        // horizontal row.
        mSelected_photo_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,true));
        // The adapter gets the shared static list itself, so clearing it in goBack also empties
        // what this adapter holds.
        PhotoAdapter mPhoto_adapter=new PhotoAdapter(Constants.PHOTOS_PATH_LIST,false);
        mSelected_photo_recycler_view.setAdapter(mPhoto_adapter);
    }

    private void setDimension(){
        int width= Utils.getDeviceWidth(getActivity());
        // Makes the sound bar one fifth of the screen width; for example, a 1080 px wide device
        // gives a 216 px tall container.
        int height= width/5;
        mLayout_container.getLayoutParams().height=height;
    }

    private void setupPlayAndPause() {

        // loadMedia with SOUND_URI is called on every start, not only the first one, before play.
        if(!mPlayer_adapter.isPlaying()){
            mPlayer_adapter.loadMedia(Constants.SOUND_URI);
            mPlayer_adapter.play();
        }
        else{
            mPlayer_adapter.pause();
        }
    }

    private void setBackEvent(){
        // The root view must be focusable and focused to get key events. Only the release of the
        // back key is consumed, and every other event returns false so it passes on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void goBack(){
        // Resets the shared selection so the photo screen starts with no photos, no sound and the
        // one-second duration.
        Constants.SOUND_URI ="";
        Constants.PHOTOS_PATH_LIST.clear();
        Constants.TIME=getString(R.string.one_sec);

        if(mPlayer_adapter!=null){
            mPlayer_adapter.release();
        }
        openPhotoFragment();
    }

    private void openSoundFragment() {
        // A new player is made when this screen comes back, so the current one is released.
        if(mPlayer_adapter!=null){
            mPlayer_adapter.release();
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new SoundFragment(), "sound_fragment_tag").addToBackStack("SoundFragment").commit();
    }

    private void openVideoFragment() {
        // The transaction is posted 10 ms later through a Handler on the calling thread's looper.
        // commitAllowingStateLoss lets it commit even after the activity has saved its state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoFragment videoFragment= new VideoFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, videoFragment, "video_fragment_tag").addToBackStack("VideoFragment").commitAllowingStateLoss();
            }
        }, 10);
    }

    private void openPhotoFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new PhotoFragment(), "photo_fragment_tag").addToBackStack("PhotoFragment").commit();
    }

    private void makeVideo(){

        // Stops and releases the preview player before encoding starts.
        if(mPlayer_adapter !=null){
            mPlayer_adapter.release();
        }

        // Reads only the first character of the selected label as the per-photo seconds, so labels
        // must begin with a single digit; a label like "4 sec" gives 4.
        int time=Integer.parseInt(Constants.TIME.substring(0,1));

        // Both text files are written before FFmpeg starts; the second call receives the photo
        // paths and the per-photo seconds.
        Utils.writeTextFile();
        Utils.writeTextFile(Constants.PHOTOS_PATH_LIST,time);


        // This overload shows an indeterminate dialog that the user cannot cancel, so it stays
        // until a callback dismisses it.
        mProgressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.DialogTheme), "", getString(R.string.wait), true);

        myFfmpeg.combineImagesAndVideos(((AppCompatActivity)getActivity()),Constants.PHOTOS_PATH_LIST, Constants.SOUND_URI, time
                , new MyFfmpeg.QueryListener(){
                    @Override
                    public void onSuccess(Uri outputUri) {
                        // The result is kept in the static MainActivity.outputUri before the ad
                        // chain and VideoFragment run.
                        MainActivity.outputUri =outputUri;
                        mProgressDialog.dismiss();
                        onFfSuccess();
                    }

                    @Override
                    public void onFail() {
                        // Failure is posted to the main looper, so the dismiss and the dialog in
                        // onFfFailure run on the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> onFfFailure(""), 10);
                    }
        });
    }

    private void checkSound(){
        // Both null and the empty string mean no sound; goBack and the remove dialog store ""
        // rather than null.
        if(Constants.SOUND_URI==null || Constants.SOUND_URI.isEmpty()){
            mChoose_sound_icon.setVisibility(View.VISIBLE);
            mLayout_container.setVisibility(View.GONE);

        }
        else{
            // The player and the FFmpeg wrapper exist only on this branch, so the play and
            // make-video actions rely on a sound having been present when the view was created.
            initPlaybackController();
            myFfmpeg=new MyFfmpeg(getContext(),this);
            mChoose_sound_icon.setVisibility(View.GONE);
            mLayout_container.setVisibility(View.VISIBLE);
            setDimension();
            mSound_name.setText(Constants.SOUND_NAME);
        }
    }

    /**
     * Asks before removing the chosen sound. The dialog cannot be cancelled by touch or back, so
     * the user must choose yes or no.
     */
    private void cancelSoundDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.cancel_sound))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The player of the old sound is released and the URI cleared; the
                        // FFmpeg wrapper remains.
                        if(mPlayer_adapter!=null){
                            mPlayer_adapter.release();
                        }
                        mChoose_sound_icon.setVisibility(View.VISIBLE);
                        mLayout_container.setVisibility(View.GONE);
                        // Once cleared, the make-video click shows the missing-sound snackbar
                        // until a new sound is chosen.
                        Constants.SOUND_URI ="";
                    }
                })
                .setNegativeButton(getString(R.string.no), null).setCancelable(false).show();



        // Styling happens after show() because the buttons and message view of an AlertDialog
        // exist only once it has been shown.
        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.regular);
        TextView message=  alertDialog.findViewById(android.R.id.message);

        final Button cancel_button= alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button done_button= alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancel_button.setTextColor(getResources().getColor(R.color.colorText));
        done_button.setTextColor(getResources().getColor(R.color.colorSound));
        if(message!=null){
            message.setTextColor(getResources().getColor(R.color.colorSound));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(typeface);
        }
        done_button.setTypeface(typeface);
        cancel_button.setTypeface(typeface);

        // One params object is shared by both buttons, so they get the same full width, weight 8
        // and centered gravity.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight=8;
        buttonParams.gravity = Gravity.CENTER;
        cancel_button.setLayoutParams(buttonParams);
        done_button.setLayoutParams(buttonParams);

    }

    /**
     * A single-button error dialog that cannot be cancelled, styled the same way as the
     * remove-sound dialog.
     */
    private void failureDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.failure))
                .setNegativeButton(getString(R.string.done), null).setCancelable(false).show();


        Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.regular);
        TextView message=  alertDialog.findViewById(android.R.id.message);

        final Button cancel_button= alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel_button.setTextColor(getResources().getColor(R.color.colorText));
        if(message!=null){
            message.setTextColor(getResources().getColor(R.color.colorSound));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(typeface);
        }
        cancel_button.setTypeface(typeface);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight=8;
        buttonParams.gravity = Gravity.CENTER;
        cancel_button.setLayoutParams(buttonParams);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                goBack();
                break;

            case R.id.layout_choose_sound:
                openSoundFragment();
                break;

            case R.id.layout_make_video:
                // Checks again here because the sound may have been removed after the view was
                // created; without a sound, only the error snackbar is shown.
                if (Constants.SOUND_URI == null || Constants.SOUND_URI.isEmpty()) {
                    Utils.showSnackBar(mLayout_fragment_video_maker, R.string.error_sound, getActivity());
                } else {

                    makeVideo();

                }
                break;

            case R.id.layout_play:
                setupPlayAndPause();
                break;

            case R.id.layout_remove_song:
                cancelSoundDialog();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // On Android P and later the counter is set to 1 and then raised to 2, so every selection
        // is stored. On earlier versions the first call raises it from 0 to 1 and is skipped, and
        // later calls are stored.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            mSpinner_check=1;
        }

        mSpinner_check++;
        // The view can be null when no item view is shown, so the label is read only from a real
        // TextView.
        if(mSpinner_check >1 && view!=null){
            Constants.TIME= ((TextView)view).getText().toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Puts a new dialog into mProgressDialog; onFfFinish and onFfFailure dismiss whichever
     * instance the field holds last.
     */
    @Override
    public void onFfStart() {

        mProgressDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.DialogTheme), "", getString(R.string.wait), true);
    }

    @Override
    public void onFfFinish() {

        mProgressDialog.dismiss();
    }

    @Override
    public void onFfProgress(String log) {

    }

    @Override
    public void onFfSuccess() {



        // AdMob is tried first when it is enabled and its manager exists. If no ad is loaded,
        // AppBrain is tried when it is enabled. Every branch ends in openVideoFragment, so the
        // video screen opens whether or not an ad is shown.
        if (Constants.IS_GOOGLE_ADMOB && BaseDrawerActivity.adMobManager != null) {


            BaseDrawerActivity.adMobManager.showInterstitialAd(requireActivity(), new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    openVideoFragment();
                }

                @Override
                public void onAdNotLoaded() {

                    if (Constants.IS_GOOGLE_APPBRAIN) {

                        BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {

                                openVideoFragment();
                            }

                            @Override
                            public void onAdNotLoaded() {

                                openVideoFragment();
                            }
                        }, getActivity());
                    } else
                        openVideoFragment();
                }
            });
        }

        else {

            // When AdMob is disabled or its manager is null, AppBrain is the only ad source, and
            // both of its outcomes still open the video screen.
            if (Constants.IS_GOOGLE_APPBRAIN) {

                BaseDrawerActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                    @Override
                    public void onAdClosed() {

                        openVideoFragment();
                    }

                    @Override
                    public void onAdNotLoaded() {

                        openVideoFragment();
                    }
                }, getActivity());
            } else
                openVideoFragment();
        }
    }

    @Override
    public void onFfFailure(String message) {

        // Dismisses the dialog held in the field before the failure dialog appears, so the two
        // never overlap.
        mProgressDialog.dismiss();
        failureDialog();
    }
}
