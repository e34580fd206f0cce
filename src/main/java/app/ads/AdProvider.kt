/*
 * Builds Ad Manager requests that carry custom targeting plus a per-screen correlator, rewrites
 * the iu parameter of ad URLs through the overridable encodeIu, and turns ad size names into
 * AdSize pairs. The correlator map is shared state: the first request for a screen id creates its
 * value, and later requests for that screen reuse it. The Boolean in each size pair is true only
 * for adaptive sizes.
 */
package app.ads

import android.app.Application
import android.os.Bundle

import androidx.annotation.Px
import androidx.annotation.VisibleForTesting

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import app.tasks2.nullIfEmpty

import ui.view.displaySize

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import java.util.Date
import java.util.Locale

open class AdProvider(
    private val context: Application
) {
    /**
     * Keyed by screen id; entries are added on first use and are not removed here.
     */
    private val correlators = HashMap<String, String>()


    fun buildRequest(customTargeting: Map<String, String>?, screenId: String): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()

        if (customTargeting != null)
            for (mutableEntry in customTargeting.entries) {
                val key = mutableEntry.key
                val value = mutableEntry.value

                // A caller-supplied correlator is dropped, so the correlator is sent only through
                // the network extras below.
                if (key != "correlator") {
                    builder.addCustomTargeting(key, value)
                }
            }

        // create an admob network extras to include the correlator
        val networkExtras = Bundle().apply {
            putString("correlator", correlators.getOrPut(screenId, ::newCorrelator))
        }
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)

        return builder.build()
    }

    @Synchronized
    fun newCorrelator(): String =
        ((Date().time + 10000000000000000L) % 100000000000000000L).toString()

    /**
     * Rewrites the `iu` query parameter of an Ad Manager URL.
     */
    fun sanitizeUrl(url: String?): String? {
        if (url == null) {
            return null
        }
        // A string that does not parse as an HTTP URL yields null.
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        return httpUrl.newBuilder()
            .setQueryParameter("iu", encodeIu(httpUrl.queryParameter("iu"), true))
            .build().toString()
    }

    /**
     * By default returns iu unchanged, or null if it is empty; parent is ignored here.
     */
    open fun encodeIu(iu: String?, parent: Boolean): String? = iu?.nullIfEmpty()

    /**
     * Null or empty names fall back to default, and names that fail to parse or are too wide are
     * dropped.
     */
    fun getAdSizes(
        names: List<String>?,
        restricted: Boolean = true,
        @Px minWidth: Int = context.displaySize(supportLandscape = true).x,
        default: String = "MEDIUM_RECTANGLE",
    ): List<Pair<AdSize, Boolean>> = (names?.takeIf { it.isNotEmpty() } ?: listOf(default))
        .mapNotNull { parseAdSize(it, restricted, minWidth) }

    /**
     * isTablet is passed through as the restricted flag.
     */
    fun adSizesFor(sizes: List<String>?, isTablet: Boolean, @Px minWidth: Int): List<Pair<AdSize, Boolean>> =
        getAdSizes(sizes, isTablet, minWidth)

    /**
     * Null when ads are off, or when the id is empty.
     */
    fun resolveAdUnitId(idSuffix: String, canShowAds: Boolean): String? =
        if (DebugFlags.adsEnabled()) encodeIu(idSuffix, canShowAds) else null

    @VisibleForTesting
    fun parseAdSize(
        size: String,
        restricted: Boolean,
        @Px minWidth: Int
    ): Pair<AdSize, Boolean>? {
        // Check known sizes
        adSizes[size]?.run {
            // The return inside run leaves parseAdSize, so a known name that is too wide yields
            // null and never reaches the later checks.
            val size = if (restricted && getWidthInPixels(context) > minWidth) null else this
            return size?.to(false)
        }

        // Check adaptive size
        if (size == "ADAPTIVE") {
            // The adaptive banner takes minWidth as its width and is exempt from the restricted
            // check.
            return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, minWidth) to true
        }

        // Parse "WxH" size
        return try {
            // "320X50" becomes AdSize(320, 50). Input without an x fails at it[1], and a
            // non-numeric part fails at toInt; both land in the catch. Any parts after the second
            // are ignored.
            size
                .lowercase(Locale.ENGLISH)
                .split("x")
                .let { AdSize(it[0].toInt(), it[1].toInt()) }
                .let { if (restricted && it.getWidthInPixels(context) > minWidth) null else it }
                ?.to(false)
        } catch (e: Exception) {
            // Failures are reported to Crashlytics only on a device, not under Robolectric.
            if (DebugFlags.isRunningOnDevice()) {
                val message = "Failed to parse ad size: $size"
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(e)
            }
            null
        }
    }

    companion object {

        /**
         * List of all known [AdSize] by names.
         */
        private val adSizes: Map<String, AdSize> = mapOf(
            "BANNER" to AdSize.BANNER,
            "LARGE_BANNER" to AdSize.LARGE_BANNER,
            "MEDIUM_RECTANGLE" to AdSize.MEDIUM_RECTANGLE,
            "FULL_BANNER" to AdSize.FULL_BANNER,
            "LEADERBOARD" to AdSize.LEADERBOARD
        )
    }
}
