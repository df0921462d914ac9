/*
 * Binds each path to an item_photo row and decodes a downsampled bitmap on the main thread at
 * every bind. Selection state lives only in the shared Constants.PHOTOS_PATH_LIST, not in the
 * adapter. Each bind reads membership from that list, and a tap edits the list and rebinds the
 * row.
 */
package com.welvanor.clipsaz.ui.fragment.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welvanor.clipsaz.R;
import com.welvanor.clipsaz.util.Constants;

import java.util.ArrayList;

/**
 * Shows photos by their paths. When selectable, a tap picks a photo into
 * Constants.PHOTOS_PATH_LIST or takes it out again, and a picked photo is shown tinted.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    // The longest side, in pixels, a photo is decoded down to.
    private static final int THUMBNAIL_SIZE = 256;

    private final ArrayList<String> paths;
    /**
     * When false, rows show only the photo, with no tint update and no click listener set.
     */
    private final boolean selectable;

    public PhotoAdapter(ArrayList<String> paths, boolean selectable) {
        this.paths = paths;
        this.selectable = selectable;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        String path = paths.get(position);
        holder.photo.setImageBitmap(decodeThumbnail(path));
        if (!selectable) {
            return;
        }
        // Recomputed on every bind because holders are recycled and would otherwise keep the
        // previous row's tint.
        holder.picked.setVisibility(Constants.PHOTOS_PATH_LIST.contains(path) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the path was not picked, so one tap toggles it: picked
            // paths come out, and others are appended to the end, which keeps picks in tap order
            // with no duplicates.
            if (!Constants.PHOTOS_PATH_LIST.remove(path)) {
                Constants.PHOTOS_PATH_LIST.add(path);
            }
            // Uses the holder's current position rather than the one captured at bind, since the
            // row may have moved since then.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * A first pass reads only the bounds. The sample size then doubles while halving again would
     * keep the longest side at or above 256. For 3000x2000: 3000/2=1500, 3000/4=750 and 3000/8=375
     * pass, 3000/16=187 stops, so inSampleSize is 8 and the bitmap is about 375x250.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final View picked;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo_image);
            picked = itemView.findViewById(R.id.photo_picked);
        }
    }
}
