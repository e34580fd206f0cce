/*
 * Builds the navigation actions that leave the story screen. Each function in the companion
 * Factory wraps its parameters in one of the nested NavDirections classes. Each class pairs a
 * fixed action resource id with an arguments getter that packs its properties into a Bundle under
 * string keys. The destination reads those keys back, as StoryFragmentArgs.fromBundle does for the
 * self action. Value-based equals, hashCode and toString make two actions built from the same
 * arguments compare equal. The outer class has a private constructor and is never instantiated;
 * only its companion and nested classes are used.
 */
package app.story.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class StoryFragmentDirections private constructor() {

    companion object Factory {

        /**
         * Passes the arguments through unchanged and in order. This action has no parameter for
         * url or isDarkTheme.
         */
        fun actionStoryFragmentSelf(
            storyId: String,
            isVideoLead: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            fromLocationId: String?,
            fromLocationTitle: String?

        ): NavDirections =
            ActionStoryFragmentSelf(
                storyId,
                isVideoLead,
                isStandalone,
                fromAnalyticsId,
                fromLocationId,
                fromLocationTitle
            )

        fun actionToFullscreenImage(imageUrl: String, caption: String?): NavDirections =
            ActionStoryFragmentToFullscreenImageFragment(imageUrl, caption)

        fun actionToGallery(storyId: String, galleryId: String?): NavDirections =
            ActionStoryFragmentToGalleryFragment(storyId, galleryId)

        fun actionToReporter(
            reporterId: String,
            fromAnalyticsId: String?,
            reporterSectionTitle: String?
        ): NavDirections =
            ActionStoryFragmentToReporterFragment(
                reporterId,
                fromAnalyticsId,
                reporterSectionTitle
            )

        /**
         * sectionTitle defaults to null and isNavTab to false, so callers that pass four arguments
         * get those values.
         */
        fun actionToSection(
            sectionId: String,
            isLatestSection: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            sectionTitle: String? = null,
            isNavTab: Boolean = false
        ): NavDirections =
            ActionStoryFragmentToSectionFragment(
                sectionId, isLatestSection, isStandalone,
                fromAnalyticsId, sectionTitle, isNavTab
            )
    }

    /**
     * Targets the story screen itself, and its argument keys match those that StoryFragmentArgs
     * reads.
     */
    class ActionStoryFragmentSelf(
        val storyId: String,
        val isVideoLead: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val fromLocationId: String?,
        val fromLocationTitle: String?
    ) : NavDirections {
        /**
         * The id is fixed for each class, and the Navigation component resolves it against the
         * navigation graph when the action is used.
         */
        override val actionId: Int = R.id.action_storyFragment_self

        override val arguments: Bundle
            get() = Bundle().apply {
                // Only six keys are written, so on this route StoryFragmentArgs.fromBundle yields
                // null for url and false for isDarkTheme. fromAnalyticsId is written even when
                // null, which satisfies its required-key check on the receiving side.
                putString("storyId", storyId)
                putBoolean("isVideoLead", isVideoLead)
                putString("fromLocationId", fromLocationId)
                putBoolean("isStandalone", isStandalone)
                putString("fromLocationTitle", fromLocationTitle)
                putString("fromAnalyticsId", fromAnalyticsId)
            }

        /**
         * Compares every constructor property in turn and stops at the first mismatch. Nullable
         * strings compare with !=, so two nulls count as a match.
         */
        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is ActionStoryFragmentSelf -> false
            storyId != other.storyId -> false
            isVideoLead != other.isVideoLead -> false
            isStandalone != other.isStandalone -> false
            fromAnalyticsId != other.fromAnalyticsId -> false
            fromLocationId != other.fromLocationId -> false
            fromLocationTitle != other.fromLocationTitle -> false

            else -> true
        }

        /**
         * Uses the same properties in the same order as equals, so equal actions hash equally.
         * Each step multiplies by 31 and adds the next field's hash: booleans add 1 or 0, and
         * nulls add 0. For example, with both booleans false and all nullable fields null, the
         * result is storyId.hashCode() times 31 to the fifth power, wrapping on Int overflow.
         */
        override fun hashCode(): Int {
            var result = storyId.hashCode()
            result = 31 * result + (if (isVideoLead) 1 else 0)
            result = 31 * result + (if (isStandalone) 1 else 0)
            result = 31 * result + (fromAnalyticsId?.hashCode() ?: 0)
            result = 31 * result + (fromLocationId?.hashCode() ?: 0)
            result = 31 * result + (fromLocationTitle?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ActionStoryFragmentSelf(storyId=$storyId, " +
                    "isVideoLead=$isVideoLead, isStandalone=$isStandalone, " +
                    "fromAnalyticsId=$fromAnalyticsId, " +
                    "fromLocationId=$fromLocationId, " +
                    "fromLocationTitle=$fromLocationTitle)"
    }

    class ActionStoryFragmentToFullscreenImageFragment(
        val imageUrl: String,
        val caption: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyFragment_to_fullscreenImageFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("imageUrl", imageUrl)
                putString("caption", caption)
            }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is ActionStoryFragmentToFullscreenImageFragment -> false
            imageUrl != other.imageUrl -> false
            caption != other.caption -> false
            else -> true
        }

        /**
         * With caption null the result is imageUrl.hashCode() * 31 + 0.
         */
        override fun hashCode(): Int {
            var result = imageUrl.hashCode()
            result = 31 * result + (caption?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ActionStoryFragmentToFullscreenImageFragment(imageUrl=$imageUrl, caption=$caption)"
    }

    class ActionStoryFragmentToGalleryFragment(
        val storyId: String,
        val galleryId: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyFragment_to_galleryFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                // galleryId may be null and is still stored under its key, so the destination
                // finds the key present.
                putString("storyId", storyId)
                putString("galleryId", galleryId)
            }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is ActionStoryFragmentToGalleryFragment -> false
            storyId != other.storyId -> false
            galleryId != other.galleryId -> false
            else -> true
        }

        override fun hashCode(): Int {
            var result = storyId.hashCode()
            result = 31 * result + (galleryId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ActionStoryFragmentToGalleryFragment(storyId=$storyId, galleryId=$galleryId)"
    }

    class ActionStoryFragmentToReporterFragment(
        val reporterId: String,
        val fromAnalyticsId: String?,
        val reporterSectionTitle: String?
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyFragment_to_reporterFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                // fromAnalyticsId and reporterSectionTitle may be null but are written regardless.
                putString("reporterId", reporterId)
                putString("fromAnalyticsId", fromAnalyticsId)
                putString("reporterSectionTitle", reporterSectionTitle)
            }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is ActionStoryFragmentToReporterFragment -> false
            reporterId != other.reporterId -> false
            fromAnalyticsId != other.fromAnalyticsId -> false
            reporterSectionTitle != other.reporterSectionTitle -> false
            else -> true
        }

        override fun hashCode(): Int {
            var result = reporterId.hashCode()
            result = 31 * result + (fromAnalyticsId?.hashCode() ?: 0)
            result = 31 * result + (reporterSectionTitle?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ActionStoryFragmentToReporterFragment(reporterId=$reporterId, " +
                    "fromAnalyticsId=$fromAnalyticsId, " +
                    "reporterSectionTitle=$reporterSectionTitle)"
    }

    class ActionStoryFragmentToSectionFragment(
        val sectionId: String,
        val isLatestSection: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val sectionTitle: String?,
        val isNavTab: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.action_storyFragment_to_sectionFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                // The keys are written in a different order from the constructor. Bundle lookups
                // go by key, so the order has no effect.
                putString("sectionId", sectionId)
                putBoolean("isLatestSection", isLatestSection)
                putBoolean("isStandalone", isStandalone)
                putString("sectionTitle", sectionTitle)
                putBoolean("isNavTab", isNavTab)
                putString("fromAnalyticsId", fromAnalyticsId)
            }

        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is ActionStoryFragmentToSectionFragment -> false
            sectionId != other.sectionId -> false
            isLatestSection != other.isLatestSection -> false
            isStandalone != other.isStandalone -> false
            fromAnalyticsId != other.fromAnalyticsId -> false
            sectionTitle != other.sectionTitle -> false
            isNavTab != other.isNavTab -> false
            else -> true
        }

        /**
         * Mirrors equals over all six properties. For example, with sectionId hash h,
         * isLatestSection true and everything else false or null, the result is (h * 31 + 1) *
         * 31^4.
         */
        override fun hashCode(): Int {
            var result = sectionId.hashCode()
            result = 31 * result + (if (isLatestSection) 1 else 0)
            result = 31 * result + (if (isStandalone) 1 else 0)
            result = 31 * result + (fromAnalyticsId?.hashCode() ?: 0)
            result = 31 * result + (sectionTitle?.hashCode() ?: 0)
            result = 31 * result + (if (isNavTab) 1 else 0)
            return result
        }

        override fun toString(): String =
            "ActionStoryFragmentToSectionFragment(sectionId=$sectionId, " +
                    "isLatestSection=$isLatestSection, isStandalone=$isStandalone, " +
                    "fromAnalyticsId=$fromAnalyticsId, sectionTitle=$sectionTitle, " +
                    "isNavTab=$isNavTab)"
    }
}
