/*
 * Builds the navigation requests that lead from the search screen to a story, a section or a
 * reporter screen. Each request is a data class implementing NavDirections, which pairs a fixed
 * action id with a Bundle of its fields. The companion factories are the entry points: they supply
 * defaults for optional fields and return only the NavDirections interface. The private
 * constructor leaves the outer class as a namespace.
 */
package search

import android.os.Bundle
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class SearchFragmentDirections private constructor() {
  /**
   * Being a data class, two requests with equal fields compare equal and share a hash code.
   */
  data class ActionSearchFragmentToStoryFragment(
    val storyId: String,
    val isVideoLead: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val fromLocationId: String?,
    val fromLocationTitle: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchFragment_to_storyFragment

    override val arguments: Bundle
      @Suppress("CyclomaticComplexMethod")
      get() {
        // A new Bundle is built on every read of arguments, so changes made to one returned Bundle
        // never reach later reads.
        val result = Bundle()
        result.putString("storyId", this.storyId)
        result.putBoolean("isVideoLead", this.isVideoLead)
        // putString stores null values too, so the key is present even when no location id was
        // given.
        result.putString("fromLocationId", this.fromLocationId)
        result.putBoolean("isStandalone", this.isStandalone)
        result.putString("fromLocationTitle", this.fromLocationTitle)
        result.putString("fromAnalyticsId", this.fromAnalyticsId)
        return result
      }
  }

  data class ActionSearchFragmentToSectionFragment(
    val sectionId: String,
    val isLatestSection: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val sectionTitle: String?,
    val isNavTab: Boolean
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchFragment_to_sectionFragment

    override val arguments: Bundle
      @Suppress("CyclomaticComplexMethod")
      get() {
        // Each key is the property name as written, one entry per constructor field.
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

  data class ActionSearchFragmentToReporterFragment(
    val reporterId: String,
    val fromAnalyticsId: String?,
    val reporterSectionTitle: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_searchFragment_to_reporterFragment

    override val arguments: Bundle
      @Suppress("CyclomaticComplexMethod")
      get() {
        val result = Bundle()
        // All three fields go in as strings, and the two nullable ones may hold null.
        result.putString("reporterId", this.reporterId)
        result.putString("fromAnalyticsId", this.fromAnalyticsId)
        result.putString("reporterSectionTitle", this.reporterSectionTitle)
        return result
      }
  }

  companion object {
    fun actionToStoryFragment(
      storyId: String,
      isVideoLead: Boolean,
      isStandalone: Boolean,
      fromAnalyticsId: String?,
      fromLocationId: String? = null,
      fromLocationTitle: String? = null
    ): NavDirections =
      ActionSearchFragmentToStoryFragment(storyId, isVideoLead, isStandalone, fromAnalyticsId,
          fromLocationId, fromLocationTitle)

    /**
     * When sectionTitle and isNavTab are omitted, the request carries a null title and false.
     */
    fun actionToSectionFragment(
      sectionId: String,
      isLatestSection: Boolean,
      isStandalone: Boolean,
      fromAnalyticsId: String?,
      sectionTitle: String? = null,
      isNavTab: Boolean = false
    ): NavDirections =
      ActionSearchFragmentToSectionFragment(sectionId, isLatestSection, isStandalone,
          fromAnalyticsId, sectionTitle, isNavTab)

    /**
     * This factory has no defaults, so callers must pass every value, even a null.
     */
    fun actionToReporterFragment(
      reporterId: String,
      fromAnalyticsId: String?,
      reporterSectionTitle: String?
    ): NavDirections =
      ActionSearchFragmentToReporterFragment(reporterId, fromAnalyticsId, reporterSectionTitle)
  }
}
