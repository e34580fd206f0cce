// Stand-in for the Google Mobile Ads SDK: records initialisation; does no network work.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * The context of the last initialize call, for tests to read.
     */
    @Volatile
    var initializedContext: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        initializedContext = context
    }
}
