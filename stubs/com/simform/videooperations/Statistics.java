// Stand-in for com.simform.videooperations (not served by any registry here): runs the
// machine's own ffmpeg (Debian's /usr/bin/ffmpeg) with the given arguments.
package com.simform.videooperations;

/**
 * Encoding statistics; this stand-in reports its progress as log lines only.
 */
public class Statistics {
}
