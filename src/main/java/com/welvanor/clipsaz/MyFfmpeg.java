/*
 * Builds a slideshow video from still images in two chained FFmpeg runs, reporting the outcome
 * through QueryListener. combineImagesAndVideos shows each image for durationTime seconds at a
 * shared even size and joins them with silent audio into a file in the app's private files
 * directory. Its success callback starts addAudio, which pairs that video with the looped song
 * track. The second run's result is copied into MediaStore under Movies. Both intermediate files
 * are deleted before onSuccess or onFail, except when FFmpeg reports a failure or a cancel.
 * getRealPathFromURI is a standalone static helper that resolves a content URI to a file path.
 */
package com.welvanor.clipsaz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.simform.videooperations.CallBackOfQuery;
import com.simform.videooperations.FFmpegCallBack;
import com.simform.videooperations.LogMessage;
import com.simform.videooperations.Paths;
import com.simform.videooperations.Statistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyFfmpeg {

    private static final String TAG = MyFfmpeg.class.getSimpleName();
    /**
     * Static, so every instance shares it and each constructor overwrites it with the Movies
     * directory name.
     */
    private static String outputFileAbsolutePath;
    private OnExecuteFFmpeg onExecuteFFmpeg;
    private Context context;

    public interface OnExecuteFFmpeg {
        void onFfStart();

        void onFfSuccess();

        void onFfFinish();

        void onFfFailure(String message);

        void onFfProgress(String progress);
    }

    /**
     * The context is kept for the lifetime of the object because both FFmpeg runs need its files
     * directory and content resolver.
     */
    public MyFfmpeg(Context context, OnExecuteFFmpeg onExecuteFFmpeg) {

        //Initialize the context
        this.context = context;

        this.onExecuteFFmpeg = onExecuteFFmpeg;

        // The directory name constant is used as it stands, and mkdirs runs only when that path
        // does not already exist.
        outputFileAbsolutePath = Environment.DIRECTORY_MOVIES;

        File movieFile = new File(outputFileAbsolutePath);
        if (!movieFile.exists()) {
            movieFile.mkdirs();
        }
    }

    private void loadFFMpegBinary() {
    }

    private void execFFmpegBinary(final String[] command, final String filePath) {
    }


    /**
     * imagesPathList holds file paths that FFmpeg reads directly, durationTime is the number of
     * seconds each image is shown, and song is passed unchanged as an FFmpeg input path.
     */
    public void combineImagesAndVideos(AppCompatActivity activity, ArrayList<String> imagesPathList, String song, int durationTime,
                                       QueryListener queryListener) {
        int inputHeight = 0;
        int inputWidth = 0;
        // Fallback size when no image dimensions can be read
        int targetHeight = 1280;
        int targetWidth = 920;
        // Use the largest image dimensions as the output size

        for (String path : imagesPathList) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read, so no pixels are allocated, and an unreadable file
            // reports sizes that never beat the running maximum.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            if (options.outHeight > inputHeight) {
                inputHeight = options.outHeight;
            }
            if (options.outWidth > inputWidth) {
                inputWidth = options.outWidth;
            }
        }
        // The width and height maxima may come from different images; the fallback is kept only
        // for a side no image reported. An odd side is rounded up to even, as H.264 needs.
        if (inputHeight > 0) {
            // Adding the remainder rounds odd sides up, for example 1081 becomes 1082, while 1080
            // stays 1080.
            targetHeight = inputHeight + inputHeight % 2;
        }
        if (inputWidth > 0) {
            targetWidth = inputWidth + inputWidth % 2;
        }
        // First, create a list of Paths objects
        ArrayList<Paths> pathsList = new ArrayList<>();
        for (String path : imagesPathList) {
            Paths p = new Paths();
            p.setFilePath(path);
            p.setImageFile(true);
            pathsList.add(p);
        }
        // Picks the first unused name: Gholam.mp4, then Gholam1.mp4, Gholam2.mp4 and so on, so
        // earlier outputs are never overwritten.
        File silentVideo = new File(context.getFilesDir(),
                "Gholam"
                + ".mp4");
        int i = 0;
        while (silentVideo.exists()) {
            i++;
            silentVideo = new File(context.getFilesDir(),
                    "Gholam"
                    + i + ".mp4");

        }

        ArrayList<String> commandList = new ArrayList<>();
        for (Paths path : pathsList) {
            // With -loop 1, the single frame repeats at 25 fps until -t cuts it at durationTime
            // seconds, and input j is image j of the list.
            commandList.add("-loop");
            commandList.add("1");
            commandList.add("-framerate");
            commandList.add("25");
            commandList.add("-t");
            commandList.add(String.valueOf(durationTime));
            commandList.add("-i");
            commandList.add(path.getFilePath());
        }

        String scaleFilters = "";
        String concatInputs = "";
        // For two images at the fallback size, this builds
        // "[0:v]scale=920x1280,setdar=920/1280[0v];[1:v]…[1v];" and "[0v][2:a][1v][2:a]", so every
        // image gets the same frame and display aspect as concat requires.
        for (int j = 0; j < pathsList.size(); j++) {
            scaleFilters = scaleFilters + "[" + j + ":v]" +
                    "scale=" + targetWidth + "x" + targetHeight + "," +
                    "setdar=" + targetWidth + "/" + targetHeight +
                    "[" + j + "v];";
            // The audio label points at the anullsrc input, whose index equals the image count
            // because it is added after all images, and that one stream feeds every segment's
            // audio pad.
            concatInputs = concatInputs + "[" + j + "v][" + pathsList.size() + ":a]";
        }


        // A 0.1 s silent source gives concat an audio pad for each segment, so the output has an
        // audio track that addAudio later replaces.
        commandList.add("-f");
        commandList.add("lavfi");
        commandList.add("-t");
        commandList.add("0.1");
        commandList.add("-i");
        commandList.add("anullsrc");

        commandList.add("-filter_complex");
        // concat takes n segments of one video and one audio stream each, and its [v] and [a]
        // outputs are the only streams mapped into the file.
        commandList.add(scaleFilters + concatInputs + "concat=n=" + pathsList.size() + ":v=1:a=1 [v][a]");
        commandList.add("-map");
        commandList.add("[v]");
        commandList.add("-map");
        commandList.add("[a]");
        commandList.add("-preset");
        commandList.add("ultrafast");
        commandList.add(silentVideo.getAbsolutePath());


        CallBackOfQuery callBackOfQuery = new CallBackOfQuery();
        // silentVideo was reassigned in the name loop, so this effectively final copy is what the
        // anonymous callback captures.
        final File finalSilentVideo = silentVideo;
        callBackOfQuery.callQuery(activity, commandList.toArray(new String[0]), new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
                Log.d("AwfynTag", "Gholam process: " + logMessage);
            }

            @Override
            public void statisticsProcess(Statistics statistics) {
                Log.d("AwfynTag", "statisticsProcess: " + statistics);
            }

            @Override
            public void success() {
                Log.d("AwfynTag", "Gholam success: ");
                // The second run starts only after the first one succeeds, because it reads the
                // silent video file as input.
                addAudio(activity, finalSilentVideo, song, queryListener);
            }

            @Override
            public void cancel() {
                // Cancel invokes neither listener method, and the intermediate file is left in
                // place.
                Log.d("AwfynTag", "cancel: ");
            }

            @Override
            public void failed() {
                Log.d("AwfynTag", "failed: ");
                queryListener.onFail();
            }
        });
    }

    /**
     * Produces the final file from the silent slideshow plus the song, then publishes it to
     * MediaStore and reports the outcome to queryListener.
     */
    private void addAudio(AppCompatActivity activity, File videoLessSound, String song, QueryListener queryListener) {
        // Uses the same numbered-name search as the silent video, with the Zolbia prefix.
        File videoWithSound = new File(context.getFilesDir(),
                "Zolbia"
                + ".mp4");

        int i = 0;
        while (videoWithSound.exists()) {
            i++;
            videoWithSound = new File(context.getFilesDir(),
                    "Zolbia"
                    + i + ".mp4");

        }
        final File finalVideoWithSound = videoWithSound;

        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("-i");
        commandList.add(videoLessSound.getAbsolutePath());
        // -stream_loop -1 repeats the song without end, and -shortest then stops the output when
        // the video ends, so a short song loops and a long one is cut.
        commandList.add("-stream_loop");
        commandList.add("-1");
        commandList.add("-i");
        commandList.add(song);
        // Streams are copied without re-encoding, and only the video from input 0 and the first
        // audio stream from input 1 are kept, so the silent track is dropped.
        commandList.add("-c");
        commandList.add("copy");
        commandList.add("-shortest");
        commandList.add("-map");
        commandList.add("0:v:0");
        commandList.add("-map");
        commandList.add("1:a:0");
        commandList.add(videoWithSound.getAbsolutePath());

        CallBackOfQuery callBackOfQuery = new CallBackOfQuery();
        callBackOfQuery.callQuery(activity, commandList.toArray(new String[0]), new FFmpegCallBack() {
            @Override
            public void process(LogMessage logMessage) {
                Log.d("AwfynTag", "Zolbia process: " + logMessage);
            }

            @Override
            public void statisticsProcess(Statistics statistics) {
                Log.d("AwfynTag", "statisticsProcess: " + statistics);
            }

            @Override
            public void success() {
                Log.d("AwfynTag", "Zolbia success: ");
                //Save file in MediaStore
                try {

                    ContentValues values = new ContentValues();

                    // Add files on storage
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, "Video_" + timeStamp + ".mp4");
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

                    // On Android 10 and later the entry goes under Movies, marked pending until
                    // the copy is done.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // These columns are supported only in Android 10+
                        values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
                                BuildConfig.APPLICATION_ID);
                        values.put(MediaStore.Video.Media.RELATIVE_PATH,
                                Environment.DIRECTORY_MOVIES);
                        values.put(MediaStore.Video.Media.IS_PENDING, 1);
                    }

                    // insert returns null when the record cannot be created, which the next step
                    // turns into an exception.
                    Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    try {
                        if (uri == null) {
                            throw new IOException("Failed to create new MediaStore record.");
                        }
                        // Copies in 1 KB chunks until read returns -1 at end of file, and if
                        // openOutputStream returns null the loop is skipped and the record is
                        // still finalized below.
                        try (InputStream is = new FileInputStream(finalVideoWithSound);
                             OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                            if (os != null) {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Log.d("AwfynTag", "Zolbia Catch 1");
                        videoLessSound.delete();
                        finalVideoWithSound.delete();
                        // The half-written entry is removed, and the failure is reported once.
                        if (uri != null) {
                            context.getContentResolver().delete(uri, null, null);
                        }
                        queryListener.onFail();
                        e.printStackTrace();
                        return;
                    }

                    if (uri != null) {
                        // Clearing IS_PENDING publishes the finished entry before the temporary
                        // files are removed and the URI is handed back.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.clear();
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                            context.getContentResolver().update(uri, values, null, null);
                        }

                        videoLessSound.delete();
                        finalVideoWithSound.delete();
                        queryListener.onSuccess(uri);
                    } else {
                        videoLessSound.delete();
                        finalVideoWithSound.delete();
                        queryListener.onFail();
                    }
                } catch (Exception e) {
                    Log.d("AwfynTag", "Zolbia catch 2");
                    e.printStackTrace();
                    videoLessSound.delete();
                    finalVideoWithSound.delete();
                    queryListener.onFail();
                }
            }

            @Override
            public void cancel() {
                Log.d("AwfynTag", "cancel: ");
            }

            @Override
            public void failed() {
                // Unlike the success paths, this leaves both intermediate files on disk.
                queryListener.onFail();
            }
        });
    }

    public interface QueryListener {
        void onSuccess(Uri videoUri);

        void onFail();
    }

    /**
     * Returns the URI's own path when the query yields no cursor, otherwise the DATA column of the
     * first row. An empty cursor, a missing column or any read error leaves the empty string as
     * the result.
     */
    public static String getRealPathFromURI(Context context, Uri contentURI) {
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            String path = "";
            try {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            } catch (Exception e) {
            }

            cursor.close();
            return path;
        }
    }


    public void executeSlideShow(File imagesFolder, File audioFile, String totalDurationInSeconds) {
    }


}
