// Stand-in for the Google Mobile Ads SDK: a banner view with no ad server behind it; does no network work.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController

/**
 * [loadAd] answers the listener at once: "no fill", unless a test has set [fillForTest].
 */
class AdManagerAdView(context: Context) : FrameLayout(context) {
    private var adSizes: List<AdSize> = emptyList()
    private var adUnitId: String? = null
    private var adListener: AdListener? = null

    val videoController = VideoController()

    var lastRequest: AdManagerAdRequest? = null
        private set
    var isDestroyed = false
        private set

    fun setAdSizes(vararg adSizes: AdSize) {
        this.adSizes = adSizes.toList()
    }

    fun getAdSizes(): List<AdSize> = adSizes

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun getAdUnitId(): String? = adUnitId

    fun setAdListener(adListener: AdListener) {
        this.adListener = adListener
    }

    fun loadAd(request: AdManagerAdRequest) {
        lastRequest = request
        // The listener runs within loadAd; the Google Mobile Ads SDK calls it after its request
        // ends.
        val listener = adListener ?: return
        if (fillForTest && !isDestroyed) {
            listener.onAdLoaded()
        } else {
            listener.onAdFailedToLoad(LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."))
        }
    }

    fun destroy() {
        isDestroyed = true
        adListener = null
    }

    companion object {
        /**
         * Test hook: when true, loads report onAdLoaded instead of "no fill".
         */
        @JvmStatic
        @Volatile
        var fillForTest: Boolean = false
    }
}
