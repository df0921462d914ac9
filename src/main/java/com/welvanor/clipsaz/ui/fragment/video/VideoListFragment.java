/*
 * Queries MediaStore for videos whose stored file path contains the app folder's path. It collects
 * content URIs and display names into two parallel lists in the same order and shows the names in
 * a ListView. A tap writes the matching URI to MainActivity.outputUri and pushes VideoFragment,
 * which reads it.
 */
package com.welvanor.clipsaz.ui.fragment.video;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.ui.activity.MainActivity;

import java.util.ArrayList;

/**
 * My clips: the videos in the external storage root's folder_name, by name. A tap plays one.
 */
public class VideoListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<Uri> videos = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // The % on both sides below make this a substring match on the DATA column. The trailing
        // '/' keeps a sibling folder whose name merely starts the same from matching, e.g.
        // folder_name plus "2".
        String selectPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.folder_name) + "/";
        // Sorted by DATE_TAKEN in ascending order, the SQL default. Ids become content URIs, so
        // playback needs no file path.
        try (Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME},
                MediaStore.Video.Media.DATA + " like?", new String[]{"%" + selectPath + "%"},
                MediaStore.Video.Media.DATE_TAKEN)) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order: _ID, then DISPLAY_NAME.
                videos.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        }

        ListView videoList = view.findViewById(R.id.video_list);
        videoList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        videoList.setOnItemClickListener((parent, item, position, id) -> {
            // position indexes both lists, which stay aligned because each cursor row adds to
            // both.
            MainActivity.outputUri = videos.get(position);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new VideoFragment(), "video_fragment_tag")
                    .addToBackStack("VideoFragment")
                    .commit();
        });
    }
}
