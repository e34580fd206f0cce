/*
 * Holds the arguments of the section screen and converts them to and from a Bundle, using each
 * property name as its key. toBundle writes every field, and fromBundle reads them back. Missing
 * required keys make fromBundle throw IllegalArgumentException, while sectionTitle and isNavTab
 * fall back to the same defaults the constructor declares, null and false.
 */
package app.reporter

import android.os.Bundle
import androidx.navigation.NavArgs

data class SectionFragmentArgs(
    val sectionId: String,
    val isLatestSection: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val sectionTitle: String? = null,
    val isNavTab: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("sectionId", this.sectionId)
        __result.putBoolean("isLatestSection", this.isLatestSection)
        __result.putBoolean("isStandalone", this.isStandalone)
        __result.putString("sectionTitle", this.sectionTitle)
        __result.putBoolean("isNavTab", this.isNavTab)
        __result.putString("fromAnalyticsId", this.fromAnalyticsId)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SectionFragmentArgs {
            bundle.classLoader = SectionFragmentArgs::class.java.classLoader
            val __sectionId : String?
            if (bundle.containsKey("sectionId")) {
                __sectionId = bundle.getString("sectionId")
                // A present key mapped to null is rejected as well, because sectionId is non-null.
                if (__sectionId == null) {
                    throw IllegalArgumentException("Argument \"sectionId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sectionId\" is missing and does not have an android:defaultValue")
            }
            val __isLatestSection : Boolean
            if (bundle.containsKey("isLatestSection")) {
                // Bundle.getBoolean returns false when the stored value is not a Boolean, so only
                // a missing key fails here.
                __isLatestSection = bundle.getBoolean("isLatestSection")
            } else {
                throw IllegalArgumentException("Required argument \"isLatestSection\" is missing and does not have an android:defaultValue")
            }
            val __isStandalone : Boolean
            if (bundle.containsKey("isStandalone")) {
                __isStandalone = bundle.getBoolean("isStandalone")
            } else {
                throw IllegalArgumentException("Required argument \"isStandalone\" is missing and does not have an android:defaultValue")
            }
            val __sectionTitle : String?
            if (bundle.containsKey("sectionTitle")) {
                __sectionTitle = bundle.getString("sectionTitle")
            } else {
                __sectionTitle = null
            }
            val __isNavTab : Boolean
            if (bundle.containsKey("isNavTab")) {
                __isNavTab = bundle.getBoolean("isNavTab")
            } else {
                __isNavTab = false
            }
            // fromAnalyticsId may be null, but its key is still required: a key mapped to null is
            // accepted, and an absent key throws. toBundle always writes the key, so a round trip
            // succeeds.
            val __fromAnalyticsId : String?
            if (bundle.containsKey("fromAnalyticsId")) {
                __fromAnalyticsId = bundle.getString("fromAnalyticsId")
            } else {
                throw IllegalArgumentException("Required argument \"fromAnalyticsId\" is missing and does not have an android:defaultValue")
            }
            // The values are passed by position in constructor order, which differs from the order
            // toBundle writes them.
            return SectionFragmentArgs(__sectionId, __isLatestSection, __isStandalone,
                    __fromAnalyticsId, __sectionTitle, __isNavTab)
        }
    }
}
