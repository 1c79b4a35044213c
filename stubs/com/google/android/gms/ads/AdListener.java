/*
 * Stand-in for Google Mobile Ads: the callbacks of an ad; none is ever called here.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
