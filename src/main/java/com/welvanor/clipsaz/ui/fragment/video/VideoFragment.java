/*
 * Plays the video at MainActivity.outputUri, which the caller sets just before showing this
 * fragment. A MediaController gives pause and seek, and playback starts as soon as the view
 * exists.
 */
package com.welvanor.clipsaz.ui.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.ui.activity.MainActivity;

/**
 * Plays MainActivity.outputUri.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VideoView videoView = view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(getActivity()));
        // outputUri is read once, at view creation, so changing it later does not affect a view
        // already playing.
        videoView.setVideoURI(MainActivity.outputUri);
        videoView.start();
    }
}
