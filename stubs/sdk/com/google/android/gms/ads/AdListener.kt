// Stand-in for the Google Mobile Ads SDK: the ad load callbacks; does no network work.
package com.google.android.gms.ads

abstract class AdListener {

    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(error: LoadAdError) {
    }
}
