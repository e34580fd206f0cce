/*
 * Creates the NavDirections that leave the section screen, one to the story group and one back to
 * the section content destination itself. Each private data class pairs a fixed action id with a
 * Bundle built from its fields. Its keys must match those the destination reads, as the
 * section-content keys match SectionFragmentArgs.fromBundle. The private constructor leaves the
 * companion functions as the only way to build them.
 */
package app.reporter

import android.os.Bundle
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class SectionFragmentDirections private constructor() {
    private data class ActionSectionFragmentToStoryGroupFragment(
        val storyId: String,
        val isVideoLead: Boolean,
        val fromAnalyticsId: String?,
        val fromLocationId: String?,
        val fromLocationTitle: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_sectionFragment_to_storyGroupFragment

        override val arguments: Bundle
            get() {
                // A fresh Bundle is built on every read of arguments, so changes made to one do
                // not reach later reads.
                val __result = Bundle()
                __result.putString("storyId", this.storyId)
                __result.putBoolean("isVideoLead", this.isVideoLead)
                __result.putString("fromLocationId", this.fromLocationId)
                __result.putString("fromLocationTitle", this.fromLocationTitle)
                __result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return __result
            }
    }

    private data class ActionSectionContentFragmentSelf(
        val sectionId: String,
        val isLatestSection: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val sectionTitle: String? = null,
        val isNavTab: Boolean = false
    ) : NavDirections {
        /**
         * This action targets its own destination, so DefaultSectionBehaviour.navigateToSection
         * opens a new copy of the section screen with new arguments.
         */
        override val actionId: Int = R.id.action_sectionContentFragment_self

        override val arguments: Bundle
            get() {
                val __result = Bundle()
                __result.putString("sectionId", this.sectionId)
                __result.putBoolean("isLatestSection", this.isLatestSection)
                __result.putBoolean("isStandalone", this.isStandalone)
                __result.putString("sectionTitle", this.sectionTitle)
                __result.putBoolean("isNavTab", this.isNavTab)
                __result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return __result
            }
    }

    companion object Companion {
        /**
         * fromAnalyticsId and the location values go into the arguments only, and nulls are stored
         * as null values under their keys.
         */
        public fun actionStoryGroup(
            storyId: String,
            isVideoLead: Boolean,
            fromAnalyticsId: String?,
            fromLocationId: String?,
            fromLocationTitle: String?
        ): NavDirections = ActionSectionFragmentToStoryGroupFragment(
                storyId = storyId,
                isVideoLead = isVideoLead,
                fromAnalyticsId = fromAnalyticsId, fromLocationId = fromLocationId,
                fromLocationTitle = fromLocationTitle)

        /**
         * The defaults, null title and isNavTab false, mirror those in SectionFragmentArgs.
         */
        public fun actionSectionContent(
            sectionId: String,
            isLatestSection: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            sectionTitle: String? = null,
            isNavTab: Boolean = false
        ): NavDirections = ActionSectionContentFragmentSelf(
                sectionId = sectionId,
                isLatestSection = isLatestSection,
                isStandalone = isStandalone, fromAnalyticsId = fromAnalyticsId,
                sectionTitle = sectionTitle,
                isNavTab = isNavTab)
    }
}
