/*
 * Starts a system content picker for audio. On a valid result it stores the song in shared
 * Constants, then replaces main_container with VideoMakerFragment, pushed on the back stack so
 * that back returns here. No arguments are passed, so VideoMakerFragment finds the song only
 * through those Constants fields.
 */
package com.welvanor.clipsaz.ui.fragment.sound;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welvanor.clipsaz.MyFfmpeg;
import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.ui.fragment.video.VideoMakerFragment;
import com.welvanor.clipsaz.util.Constants;

/**
 * Picks the song from the device's audio files, then opens the video maker with it.
 */
public class SoundFragment extends Fragment {

    /**
     * Ties the picker result back in onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_PICK_SOUND = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sound, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pick_sound).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            // Calling startActivityForResult on the fragment routes the result to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_PICK_SOUND);
        });
    }

    /**
     * The picked song's file path goes into Constants.SOUND_URI, since the player and ffmpeg both
     * read a path, and its display name into Constants.SOUND_NAME.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an intent without a URI leaves the Constants untouched and
        // keeps this screen showing.
        if (requestCode == REQUEST_PICK_SOUND && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Constants.SOUND_URI = MyFfmpeg.getRealPathFromURI(getActivity(), data.getData());
            Constants.SOUND_NAME = displayName(data.getData());
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new VideoMakerFragment(), "video_maker_fragment_tag")
                    .addToBackStack("VideoMakerFragment")
                    .commit();
        }
    }

    /**
     * Asks the content resolver for the DISPLAY_NAME column. When the provider gives no cursor or
     * no row, it falls back to the URI's last path segment. try-with-resources accepts a null
     * cursor and skips closing it.
     */
    private String displayName(Uri song) {
        try (Cursor cursor = getActivity().getContentResolver()
                .query(song, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return song.getLastPathSegment();
    }
}
