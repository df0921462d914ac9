// Stand-in for com.simform.videooperations (not served by any registry here): runs the
// machine's own ffmpeg (Debian's /usr/bin/ffmpeg) with the given arguments.
package com.simform.videooperations;

/**
 * An input file of a query, and whether it is a still image.
 */
public class Paths {

    private String filePath;
    private boolean imageFile;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageFile(boolean imageFile) {
        this.imageFile = imageFile;
    }
}
