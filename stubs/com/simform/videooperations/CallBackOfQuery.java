// Stand-in for com.simform.videooperations (not served by any registry here): runs the
// machine's own ffmpeg (Debian's /usr/bin/ffmpeg) with the given arguments.
package com.simform.videooperations;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallBackOfQuery {

    private static final String FFMPEG = "/usr/bin/ffmpeg";

    /**
     * Runs ffmpeg with exactly query on a background thread and no input, hands each line it
     * prints to process, then calls success or failed by its exit code on the main thread.
     */
    public void callQuery(AppCompatActivity activity, String[] query, FFmpegCallBack fFmpegCallBack) {
        new Thread(() -> {
            boolean succeeded;
            try {
                List<String> command = new ArrayList<>();
                command.add(FFMPEG);
                command.addAll(Arrays.asList(query));
                Process process = new ProcessBuilder(command)
                        .redirectErrorStream(true)
                        .redirectInput(new File("/dev/null"))
                        .start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        fFmpegCallBack.process(new LogMessage(line));
                    }
                }
                succeeded = process.waitFor() == 0;
            } catch (IOException e) {
                succeeded = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                succeeded = false;
            }
            boolean result = succeeded;
            activity.runOnUiThread(() -> {
                if (result) {
                    fFmpegCallBack.success();
                } else {
                    fFmpegCallBack.failed();
                }
            });
        }).start();
    }
}
