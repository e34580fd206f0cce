/*
 * Builds the navigation actions a reporter screen can take toward a section or a story. Each
 * factory wraps its arguments in a private NavDirections holder. The holder's action id selects
 * the destination, and its arguments getter packs the fields into a new Bundle under fixed string
 * keys.
 */
package app.reporter

import android.os.Bundle
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class ReporterFragmentDirections {
    companion object {
        /**
         * sectionTitle defaults to null and isNavTab to false, so callers can pass just the first
         * four values.
         */
        fun actionToSectionFragment(
            sectionId: String,
            isLatestSection: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            sectionTitle: String? = null,
            isNavTab: Boolean = false,
        ): NavDirections {
            return ActionReporterFragmentToSectionFragment(
                sectionId, isLatestSection, isStandalone, fromAnalyticsId,
                sectionTitle, isNavTab
            )
        }

        fun actionToStoryFragment(
            storyId: String,
            isVideoLead: Boolean,
            isStandalone: Boolean,
            fromAnalyticsId: String?,
            fromLocationId: String?,
            fromLocationTitle: String?,
        ): NavDirections {
            return ActionReporterFragmentToStoryFragment(
                storyId, isVideoLead, isStandalone,
                fromAnalyticsId, fromLocationId, fromLocationTitle
            )
        }
    }

    private data class ActionReporterFragmentToSectionFragment(
        val sectionId: String,
        val isLatestSection: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val sectionTitle: String? = null,
        val isNavTab: Boolean,
    ) : NavDirections {
        /**
         * The navigation controller uses this id to choose the section destination.
         */
        override val actionId: Int get() = R.id.action_reporterFragment_to_sectionFragment

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read. Nullable strings are still put, so each key
                // exists even when its value is null.
                val result = Bundle()
                result.putString("sectionId", this.sectionId)
                result.putBoolean("isLatestSection", this.isLatestSection)
                result.putBoolean("isStandalone", this.isStandalone)
                result.putString("sectionTitle", this.sectionTitle)
                result.putBoolean("isNavTab", this.isNavTab)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return result
            }
    }

    private data class ActionReporterFragmentToStoryFragment(
        val storyId: String,
        val isVideoLead: Boolean,
        val isStandalone: Boolean,
        val fromAnalyticsId: String?,
        val fromLocationId: String?,
        val fromLocationTitle: String?,
    ) : NavDirections {
        /**
         * The navigation controller uses this id to choose the story destination.
         */
        override val actionId: Int get() = R.id.action_reporterFragment_to_storyFragment

        override val arguments: Bundle
            get() {
                // All six fields are written, including null location values, so every key is
                // always present in the result.
                val result = Bundle()
                result.putString("storyId", this.storyId)
                result.putBoolean("isVideoLead", this.isVideoLead)
                result.putString("fromLocationId", this.fromLocationId)
                result.putBoolean("isStandalone", this.isStandalone)
                result.putString("fromLocationTitle", this.fromLocationTitle)
                result.putString("fromAnalyticsId", this.fromAnalyticsId)
                return result
            }
    }
}
