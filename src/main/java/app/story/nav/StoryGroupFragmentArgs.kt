/*
 * Checks and copies a Bundle of navigation arguments into a typed StoryGroupFragmentArgs value for
 * the story group screen. The single entry point, fromBundle, checks each key in turn and throws
 * IllegalArgumentException at the first missing required key. It builds the data class only once
 * every check has passed.
 */
package app.story.nav

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Holds the arguments read by fromBundle: storyId and isVideoLead must be present, fromAnalyticsId
 * must be present but may hold null, and both location values may be absent.
 */
data class StoryGroupFragmentArgs(
    val storyId: String,
    val isVideoLead: Boolean,
    val fromAnalyticsId: String?,
    val fromLocationId: String?,
    val fromLocationTitle: String?
) : NavArgs {
    companion object {
        @Suppress("unused")
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoryGroupFragmentArgs {
            // Sets the class loader before any get call, so that reading values out of the Bundle
            // uses this app's classes.
            bundle.classLoader = StoryGroupFragmentArgs::class.java.classLoader
            val __storyId : String?
            if (bundle.containsKey("storyId")) {
                __storyId = bundle.getString("storyId")
                // The key can exist with a null value, because putString accepts null, so presence
                // alone does not prove storyId is usable.
                if (__storyId == null) {
                    throw IllegalArgumentException("Argument \"storyId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"storyId\" is missing and does not have an android:defaultValue")
            }
            val __isVideoLead : Boolean
            if (bundle.containsKey("isVideoLead")) {
                // getBoolean cannot return null, so the containsKey check above is the only
                // validation this flag needs.
                __isVideoLead = bundle.getBoolean("isVideoLead")
            } else {
                throw IllegalArgumentException("Required argument \"isVideoLead\" is missing and does not have an android:defaultValue")
            }
            val __fromLocationId : String?
            if (bundle.containsKey("fromLocationId")) {
                __fromLocationId = bundle.getString("fromLocationId")
            } else {
                // A missing location key is not an error and simply becomes null, unlike
                // fromAnalyticsId below.
                __fromLocationId = null
            }
            val __fromLocationTitle : String?
            if (bundle.containsKey("fromLocationTitle")) {
                __fromLocationTitle = bundle.getString("fromLocationTitle")
            } else {
                __fromLocationTitle = null
            }
            val __fromAnalyticsId : String?
            if (bundle.containsKey("fromAnalyticsId")) {
                __fromAnalyticsId = bundle.getString("fromAnalyticsId")
            } else {
                // The key must be present even though its value may be null, so a Bundle built
                // with putString("fromAnalyticsId", null) passes while one that omits the key
                // fails.
                throw IllegalArgumentException("Required argument \"fromAnalyticsId\" is missing and does not have an android:defaultValue")
            }
            // Arguments go to the constructor in declaration order, which differs from the order
            // the keys were read.
            return StoryGroupFragmentArgs(__storyId, __isVideoLead, __fromAnalyticsId,
                    __fromLocationId, __fromLocationTitle)
        }
    }
}
