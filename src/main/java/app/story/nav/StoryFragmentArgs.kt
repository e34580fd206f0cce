/*
 * Carries the arguments a story screen receives, converting them to and from a Bundle: fromBundle
 * reads and checks the keys, and toBundle writes every property back under the same key names.
 * Four keys are required (storyId, isVideoLead, isStandalone and fromAnalyticsId). The other keys
 * fall back to null or false when absent. The key strings must match between the two methods and
 * whatever builds the Bundle, or the values silently take their defaults.
 */
package app.story.nav

import android.os.Bundle
import androidx.navigation.NavArgs

data class StoryFragmentArgs(
    val storyId: String,
    val isVideoLead: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,

    val fromLocationId: String? = null,
    val fromLocationTitle: String? = null,
    val url: String? = null,
    val isDarkTheme: Boolean = false

) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoryFragmentArgs {
            // The class loader is set before any read, so values that need class loading resolve
            // against this class's loader.
            bundle.setClassLoader(StoryFragmentArgs::class.java.classLoader)

            if (!bundle.containsKey("storyId")) {
                throw IllegalArgumentException("Required argument \"storyId\" is missing and does not have an android:defaultValue")
            }

            // A key can be present but hold null, so presence and non-null are checked separately.
            // Either failure throws IllegalArgumentException.
            val storyId = bundle.getString("storyId") ?: throw IllegalArgumentException(
                "Argument \"storyId\" is marked as non-null but was passed a null value."
            )

            if (!bundle.containsKey("isVideoLead")) {
                throw IllegalArgumentException("Required argument \"isVideoLead\" is missing and does not have an android:defaultValue")
            }

            val isVideoLead = bundle.getBoolean("isVideoLead")

            val fromLocationId: String? = if (bundle.containsKey("fromLocationId")) {
                bundle.getString("fromLocationId")
            } else {
                null
            }

            if (!bundle.containsKey("isStandalone")) {
                throw IllegalArgumentException("Required argument \"isStandalone\" is missing and does not have an android:defaultValue")
            }

            val isStandalone = bundle.getBoolean("isStandalone")

            val fromLocationTitle: String? = if (bundle.containsKey("fromLocationTitle")) {
                bundle.getString("fromLocationTitle")
            } else {
                null
            }

            // Unlike storyId, fromAnalyticsId must be present as a key but may hold null.
            if (!bundle.containsKey("fromAnalyticsId")) {
                throw IllegalArgumentException("Required argument \"fromAnalyticsId\" is missing and does not have an android:defaultValue")
            }

            val fromAnalyticsId = bundle.getString("fromAnalyticsId")

            val url: String? = if (bundle.containsKey("url")) bundle.getString("url") else null
            // A missing key yields false through the default argument, so no presence check is
            // needed.
            val isDarkTheme = bundle.getBoolean("isDarkTheme", false)

            return StoryFragmentArgs(
                storyId = storyId,
                isVideoLead = isVideoLead,
                isStandalone = isStandalone,
                fromAnalyticsId = fromAnalyticsId,

                fromLocationId = fromLocationId,
                fromLocationTitle = fromLocationTitle,
                url = url,
                isDarkTheme = isDarkTheme
            )
        }
    }

    /**
     * Every key is written, nulls included, so fromBundle(args.toBundle()) passes all presence
     * checks and returns an equal instance.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("storyId", this.storyId)
        result.putBoolean("isVideoLead", this.isVideoLead)
        result.putString("fromLocationId", this.fromLocationId)
        result.putBoolean("isStandalone", this.isStandalone)
        result.putString("fromLocationTitle", this.fromLocationTitle)
        result.putString("fromAnalyticsId", this.fromAnalyticsId)
        result.putString("url", this.url)
        result.putBoolean("isDarkTheme", this.isDarkTheme)

        return result
    }
}
