// Stand-in for com.simform.videooperations (not served by any registry here): runs the
// machine's own ffmpeg (Debian's /usr/bin/ffmpeg) with the given arguments.
package com.simform.videooperations;

/**
 * One line that ffmpeg printed.
 */
public class LogMessage {

    private final String text;

    public LogMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
