/*
 * Stand-in for the StartApp ad SDK: it has no ad to show, so showAd never calls the listener.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public boolean showAd(AdDisplayListener listener) {
        return false;
    }
}
