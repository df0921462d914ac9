// Stand-in for the AppBrain SDK (not served by any registry here): it never has an ad to show.
package com.appbrain;

import android.content.Context;

public class InterstitialBuilder {

    private Runnable onDoneCallback;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDoneCallback) {
        this.onDoneCallback = onDoneCallback;
        return this;
    }

    /**
     * Whether an interstitial was shown; the done callback runs once it closes.
     */
    public boolean show(Context context) {
        return false;
    }
}
