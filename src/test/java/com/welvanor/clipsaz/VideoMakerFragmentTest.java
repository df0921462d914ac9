/*
 * Robolectric tests that drive MainActivity through the video maker screen, one user path per
 * test. Each test starts from maker, which fills the static photo list, answers the audio picker
 * with a stored song and checks that VideoMakerFragment is shown. The tests then read the static
 * Constants fields (PHOTOS_PATH_LIST, SOUND_URI, TIME) directly to see what each action changed.
 * Making a video runs real ffmpeg on a background thread, so those tests poll with waitFor, and
 * one test reads the result with ffprobe.
 */
package com.welvanor.clipsaz;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.fragment.photo.PhotoFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoMakerFragment;
import com.welvanor.clipsaz.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

public class VideoMakerFragmentTest extends AppTestBase {

    /** The video maker as the app reaches it: photos picked, then a song picked in SoundFragment. */
    private MainActivity maker(File... photos) throws Exception {
        // The photos go into the shared static list before the song is picked, because the song
        // pick is what brings up VideoMakerFragment, as the check at the end asserts.
        MainActivity main = main();
        for (File photo : photos) {
            Constants.PHOTOS_PATH_LIST.add(photo.getPath());
        }
        click(main, R.id.layout_choose_sound);
        click(main, R.id.pick_sound);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("audio/*", pick.intent.getType());
        Intent picked = new Intent().setData(store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song", "Music", "audio/mp4", song()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(shown(main) instanceof VideoMakerFragment);
        return main;
    }

    /**
     * Idling after setSelection lets the spinner's selection callback run before the caller reads
     * Constants.TIME.
     */
    private static void seconds(MainActivity main, int position) {
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(position);
        idle();
    }

    @Test
    public void aPickedSongOpensTheMakerWithItsName() throws Exception {
        MainActivity main = maker(photo("a.jpg"));
        assertEquals("song.m4a", ((TextView) main.findViewById(R.id.sound_name)).getText().toString());
        assertTrue(new File(Constants.SOUND_URI).isFile());
        assertTrue(visible(main, R.id.layout_container));
    }

    @Test
    public void theChosenSecondsStayWhenTheScreenComesBack() throws Exception {
        MainActivity main = maker(photo("a.jpg"));
        seconds(main, 2);
        // Spinner position 2 is expected to map to the text "4 seconds".
        assertEquals("4 seconds", Constants.TIME);
        // Going to the sound chooser and back must rebuild the maker with the chosen position
        // still selected.
        click(main, R.id.layout_choose_sound);
        main.onBackPressed();
        assertTrue(shown(main) instanceof VideoMakerFragment);
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void theSongPlaysPausesAndCanBeRemoved() throws Exception {
        MainActivity main = maker(photo("a.jpg"));
        ImageView play = main.findViewById(R.id.play_image);
        click(main, R.id.layout_play);
        // The drawable is checked by its resource id: the first click must show pause and the
        // second must show play again.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(main, R.id.layout_play);
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(main, R.id.layout_remove_song);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", Constants.SOUND_URI);
        assertFalse(visible(main, R.id.layout_container));
        assertTrue(visible(main, R.id.choose_sound_icon));
        // With no song left, making a video must stop at a snackbar.
        click(main, R.id.layout_make_video);
        assertEquals("Please choose a song first", snackbar(main));
    }

    @Test
    public void makeVideoSavesTheSlideshowWithTheSongAndPlaysIt() throws Exception {
        // The second photo is made by ffmpeg with an odd height of 321 pixels.
        MainActivity main = maker(photo("a.jpg"), media("b.jpg", "-f", "lavfi", "-i", "color=c=blue:s=240x320", "-vf", "scale=240:321", "-frames:v", "1"));
        seconds(main, 1);
        click(main, R.id.layout_make_video);
        // The work finishes on a background thread, so the test polls until VideoFragment replaces
        // the maker.
        waitFor(() -> shown(main) instanceof VideoFragment);
        String path;
        // The DATA column of the saved row gives the file path, which must lie under Movies.
        try (Cursor cursor = app.getContentResolver().query(MainActivity.outputUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        assertTrue(path.contains("/Movies/"));
        // With csv=p=0, ffprobe prints the duration as a bare number on one line. Two photos at
        // position 1 are expected to give 4.0 seconds, within 0.3.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        double duration = Double.parseDouble(new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine());
        assertEquals(4.0, duration, 0.3);
    }

    /**
     * A progress dialog must appear first. Once it closes, idling the main looper for 50 ms lets
     * anything posted after the dismissal run before the latest dialog is read for the failure
     * text.
     */
    private static void makeVideoFails(MainActivity main) throws Exception {
        click(main, R.id.layout_make_video);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The video could not be made.", message.getText().toString());
        assertTrue(shown(main) instanceof VideoMakerFragment);
    }

    @Test
    public void anUnreadablePhotoEndsInTheFailureDialog() throws Exception {
        // Nothing creates this file, so ffmpeg cannot read the input and exits with an error.
        makeVideoFails(maker(new File(app.getCacheDir(), "deleted.jpg")));
    }

    @Test
    public void aVideoThatCannotBeSavedEndsInTheFailureDialogOnly() throws Exception {
        MainActivity main = maker(photo("a.jpg"));
        // A plain file named Movies takes the place where a directory would go, so the video
        // cannot be written there. The query then checks that no video/mp4 row was left behind in
        // MediaStore.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies").createNewFile());
        makeVideoFails(main);
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.MIME_TYPE + "=?", new String[]{"video/mp4"}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void backClearsTheSongPhotosAndTime() throws Exception {
        MainActivity main = maker(photo("a.jpg"));
        seconds(main, 2);
        click(main, R.id.layout_back);
        // Back must return to PhotoFragment and reset all three statics, with TIME back to "1
        // second".
        assertTrue(shown(main) instanceof PhotoFragment);
        assertEquals("", Constants.SOUND_URI);
        assertTrue(Constants.PHOTOS_PATH_LIST.isEmpty());
        assertEquals("1 second", Constants.TIME);
    }
}
