// Stand-in for Play Core in-app updates (not served by any registry here): an app store that has
// no update, unless a test's own call makes one available or reports an install state.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {

    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    /**
     * For tests only: what the store answers from now on.
     */
    public static void setUpdateAvailability(int availability) {
        updateAvailability = availability;
    }

    /**
     * For tests only: the install reaches status, and the registered listeners hear of it.
     */
    public static void reportInstallStatus(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(updateAvailability, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whether the update flow started; it starts for an update the store has.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        return appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
    }

    public Task<Void> completeUpdate() {
        return new Task<>(null);
    }
}
