// Stand-in for Play Core in-app updates (not served by any registry here): an app store that has
// no update, unless a test's own call makes one available or reports an install state.
package com.google.android.play.core.install.model;

public class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;
}
