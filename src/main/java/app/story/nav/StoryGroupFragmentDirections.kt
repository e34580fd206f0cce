/*
 * Describes each navigation action out of the story group screen as a NavDirections value: an
 * action id from R.id paired with a Bundle of named arguments. Each nested data class stores the
 * caller's values and copies them into a fresh Bundle whenever arguments is read. The companion
 * functions build these classes and return them typed as NavDirections, ready for a navigation
 * call. The Bundle keys are the contract with each destination. For example, the self action
 * writes exactly the keys that StoryGroupFragmentArgs.fromBundle reads.
 */
package app.story.nav

import android.os.Bundle
import androidx.navigation.NavDirections

import nz.co.obretor.news.R

/**
 * The private constructor stops instances from being created, so the class serves only as a
 * namespace for the nested actions and the companion factories.
 */
class StoryGroupFragmentDirections private constructor() {
    data class ActionStoryGroupFragmentToStoryFragment(
        val storyId: String,
        val isVideoLead: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val fromLocationId: String?,
        val fromLocationTitle: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyGroupFragment_to_storyFragment

        /**
         * Each read builds a new Bundle. Nullable strings are still put when null, so the key is
         * present and the destination sees a null value rather than a missing key.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("storyId", this.storyId)
                result.putBoolean("isVideoLead", this.isVideoLead)
                result.putString("fromLocationId", this.fromLocationId)
                // isStandalone is written only by this action and by the section action.
                result.putBoolean("isStandalone", this.isStandalone)
                result.putString("fromLocationTitle", this.fromLocationTitle)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return result
            }
    }

    data class ActionStoryGroupFragmentToStoryGroupFragment(
        val storyId: String,
        val isVideoLead: Boolean,
        val fromAnalyticsId: String?,
        val fromLocationId: String?,
        val fromLocationTitle: String?
    ) : NavDirections {
        /**
         * The action leads back to the story group screen, so the destination reads its Bundle
         * with StoryGroupFragmentArgs.fromBundle.
         */
        override val actionId: Int = R.id.action_storyGroupFragment_to_storyGroupFragment

        /**
         * The five keys here match the five that fromBundle reads. fromAnalyticsId is always put,
         * so a null analytics id still gets past that function's required-key check. For example,
         * storyId "a", isVideoLead false and all nullable values null yield a Bundle that
         * fromBundle accepts, giving nulls for all three.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("storyId", this.storyId)
                result.putBoolean("isVideoLead", this.isVideoLead)
                result.putString("fromLocationId", this.fromLocationId)
                result.putString("fromLocationTitle", this.fromLocationTitle)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return result
            }
    }

    data class ActionStoryGroupFragmentToGalleryFragment(
        val storyId: String,
        val galleryId: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyGroupFragment_to_galleryFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("storyId", this.storyId)
                // galleryId may be null, and it is stored as a null value under its key.
                result.putString("galleryId", this.galleryId)
                return result
            }
    }

    data class ActionStoryGroupFragmentToReporterFragment(
        val reporterId: String,
        val fromAnalyticsId: String?,
        val reporterSectionTitle: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyGroupFragment_to_reporterFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("reporterId", this.reporterId)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                // Only reporterId is non-null. Both other values may be stored as null.
                result.putString("reporterSectionTitle", this.reporterSectionTitle)
                return result
            }
    }

    data class ActionStoryGroupFragmentToSectionFragment(
        val sectionId: String,
        val isLatestSection: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val sectionTitle: String?,
        val isNavTab: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyGroupFragment_to_sectionFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("sectionId", this.sectionId)
                result.putBoolean("isLatestSection", this.isLatestSection)
                result.putBoolean("isStandalone", this.isStandalone)
                result.putString("sectionTitle", this.sectionTitle)
                // isNavTab and isLatestSection are put with putBoolean, so they are never null in
                // the Bundle.
                result.putBoolean("isNavTab", this.isNavTab)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return result
            }
    }

    data class ActionStoryGroupFragmentToFullscreenImageFragment(
        val imageUrl: String,
        val caption: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyGroupFragment_to_fullscreenImageFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("imageUrl", this.imageUrl)
                result.putString("caption", this.caption)
                return result
            }
    }

    /**
     * Every factory returns the NavDirections interface type rather than the concrete data class,
     * so callers cannot read the stored fields without a cast.
     */
    companion object {
        fun actionStoryGroupFragmentToStoryFragment(
            storyId: String,
            isVideoLead: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            fromLocationId: String?,
            fromLocationTitle: String?
        ): NavDirections = ActionStoryGroupFragmentToStoryFragment(storyId, isVideoLead, isStandalone, fromAnalyticsId, fromLocationId, fromLocationTitle)

        fun actionStoryGroupFragmentToStoryGroupFragment(
            storyId: String,
            isVideoLead: Boolean,
            fromAnalyticsId: String?,
            fromLocationId: String?,
            fromLocationTitle: String?
        ): NavDirections = ActionStoryGroupFragmentToStoryGroupFragment(storyId, isVideoLead, fromAnalyticsId, fromLocationId, fromLocationTitle)

        fun actionStoryGroupFragmentToGalleryFragment(storyId: String, galleryId: String?): NavDirections
                = ActionStoryGroupFragmentToGalleryFragment(storyId, galleryId)

        fun actionStoryGroupFragmentToReporterFragment(
            reporterId: String,
            fromAnalyticsId: String?,
            reporterSectionTitle: String?
        ): NavDirections = ActionStoryGroupFragmentToReporterFragment(reporterId, fromAnalyticsId, reporterSectionTitle)

        /**
         * sectionTitle and isNavTab have defaults. A call with only sectionId, isLatestSection,
         * isStandalone and fromAnalyticsId yields a Bundle with sectionTitle null and isNavTab
         * false.
         */
        fun actionStoryGroupFragmentToSectionFragment(
            sectionId: String,
            isLatestSection: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            sectionTitle: String? = null,
            isNavTab: Boolean = false
        ): NavDirections = ActionStoryGroupFragmentToSectionFragment(sectionId, isLatestSection, isStandalone, fromAnalyticsId, sectionTitle, isNavTab)

        /**
         * caption may be null, while imageUrl must be a non-null String.
         */
        fun actionStoryGroupFragmentToFullscreenImageFragment(imageUrl: String, caption: String?):
                NavDirections = ActionStoryGroupFragmentToFullscreenImageFragment(imageUrl, caption)
    }
}
