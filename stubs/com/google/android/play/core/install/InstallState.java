// Stand-in for Play Core in-app updates (not served by any registry here): an app store that has
// no update, unless a test's own call makes one available or reports an install state.
package com.google.android.play.core.install;

public class InstallState {

    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
