/*
 * Covers the photo screen inside MainActivity: listing JPEGs from the media store or falling back
 * to bundled samples, picking photos into the shared path list, moving on to the sound screen, and
 * opening a saved clip from My Clips. grid opens the picker and checks the layout switched; grant
 * gives both storage permissions.
 */
package com.welvanor.clipsaz;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welvanor.clipsaz.model.Ad;
import com.welvanor.clipsaz.ui.activity.BaseDrawerActivity;
import com.welvanor.clipsaz.ui.activity.MainActivity;
import com.welvanor.clipsaz.ui.fragment.sound.SoundFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoFragment;
import com.welvanor.clipsaz.ui.fragment.video.VideoListFragment;
import com.welvanor.clipsaz.util.Constants;
import com.welvanor.clipsaz.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class PhotoFragmentTest extends AppTestBase {

    private RecyclerView grid(MainActivity main) {
        // With permission already granted, photo_select goes straight from the select layout to
        // the photo list.
        click(main, R.id.photo_select);
        assertFalse(visible(main, R.id.layout_select));
        assertTrue(visible(main, R.id.layout_photo_list));
        return main.findViewById(R.id.photo_recycler_view);
    }

    private void grant() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void photoSelectPassesBothUnfilledAdsAndShowsTheStoresJpegs() throws Exception {
        // Both ad networks turned on make photo_select go through the ad managers first; with the
        // device offline neither fills, yet the grid still opens.
        PreferenceManager.getInstance(app).setAdObj(new Gson().fromJson("{\"google_admob\":true,\"google_apbrain\":true}", Ad.class));
        grant();
        File photo = photo("a.jpg");
        store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "DCIM", "image/jpeg", photo);
        store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", "DCIM", "image/jpeg", photo);
        // The PNG is stored too, so a count of 2 shows that only image/jpeg entries are listed.
        store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png", "DCIM", "image/png", photo);
        RecyclerView grid = grid(main());
        assertNotNull(BaseDrawerActivity.appBrainManager);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void grantedThroughTheAnswerWithNoPhotosShowsTheBundledOnes() {
        MainActivity main = main();
        click(main, R.id.photo_select);
        assertTrue(visible(main, R.id.layout_select));
        // Without permission the click leaves the select layout up and asks for it; the answer is
        // then fed back by hand as the system would deliver it.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        grant();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(visible(main, R.id.layout_photo_list));
        RecyclerView grid = main.findViewById(R.id.photo_recycler_view);
        // With no photos in the store the grid falls back to three bundled samples, copied into
        // the app's files folder.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(new File(main.getFilesDir(), "sample1.jpg").isFile());
    }

    @Test
    public void tapsPickAndUnpickAndTheSongNeedsAPhoto() throws Exception {
        grant();
        store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "DCIM", "image/jpeg", photo("a.jpg"));
        MainActivity main = main();
        RecyclerView grid = grid(main);
        // A tap adds the photo's file path to Constants.PHOTOS_PATH_LIST and a second tap removes
        // it; the list is static, which is why the base class clears it before each test.
        grid.getChildAt(0).performClick();
        assertEquals(1, Constants.PHOTOS_PATH_LIST.size());
        assertTrue(new File(Constants.PHOTOS_PATH_LIST.get(0)).isFile());
        // Idling lets the adapter redraw the item with its picked mark.
        idle();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.photo_picked).getVisibility());
        grid.getChildAt(0).performClick();
        assertTrue(Constants.PHOTOS_PATH_LIST.isEmpty());
        click(main, R.id.layout_choose_sound);
        assertEquals("Please select at least one photo", snackbar(main));
        grid.getChildAt(0).performClick();
        click(main, R.id.layout_choose_sound);
        assertTrue(shown(main) instanceof SoundFragment);
    }

    @Test
    public void backOnTheGridAsksBeforeDroppingThePicks() throws Exception {
        grant();
        MainActivity main = main();
        RecyclerView grid = grid(main);
        // With no stored photos the first cell is a bundled sample.
        grid.getChildAt(0).performClick();
        click(main, R.id.layout_back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        // Back on the grid with picks asks first: the negative answer keeps the picks and the
        // grid, the positive one below drops them.
        idle();
        assertEquals(1, Constants.PHOTOS_PATH_LIST.size());
        assertTrue(visible(main, R.id.layout_photo_list));
        click(main, R.id.layout_back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Constants.PHOTOS_PATH_LIST.isEmpty());
        assertTrue(visible(main, R.id.layout_select));
    }

    @Test
    public void myClipsListsTheSavedVideosAndPlaysOne() throws Exception {
        grant();
        // My Clips stays hidden while the store has no video, and shows once one is saved under
        // Movies and the app starts again.
        assertFalse(visible(main(), R.id.layout_my_clips));
        File video = media("v.mp4", "-f", "lavfi", "-i", "color=s=64x64:d=1");
        android.net.Uri uri = store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", "Movies", "video/mp4", video);
        MainActivity main = main();
        click(main, R.id.layout_my_clips);
        // 20 ms of looper time lets the click's pending work run before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(shown(main) instanceof VideoListFragment);
        ListView list = main.findViewById(R.id.video_list);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shown(main) instanceof VideoFragment);
        // Choosing the item stores its content URI in MainActivity.outputUri, which the video
        // screen hands to its VideoView.
        assertEquals(uri, MainActivity.outputUri);
        VideoView player = main.findViewById(R.id.video_view);
        assertEquals(uri.toString(), shadowOf(player).getVideoURIString());
    }
}
