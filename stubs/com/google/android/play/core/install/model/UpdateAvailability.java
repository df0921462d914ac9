// Stand-in for Play Core in-app updates (not served by any registry here): an app store that has
// no update, unless a test's own call makes one available or reports an install state.
package com.google.android.play.core.install.model;

public class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
