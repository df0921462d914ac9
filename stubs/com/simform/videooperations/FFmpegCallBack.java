// Stand-in for com.simform.videooperations (not served by any registry here): runs the
// machine's own ffmpeg (Debian's /usr/bin/ffmpeg) with the given arguments.
package com.simform.videooperations;

public interface FFmpegCallBack {
    void process(LogMessage logMessage);

    void statisticsProcess(Statistics statistics);

    void success();

    void cancel();

    void failed();
}
