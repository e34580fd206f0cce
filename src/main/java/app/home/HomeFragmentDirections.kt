/*
 * Builds the navigation requests that leave the home screen, each pairing an action id from R.id
 * with a Bundle of arguments for the destination. Actions that carry data are data classes whose
 * arguments getter writes each property into a Bundle under a key equal to its name. Actions
 * without data use ActionOnlyNavDirections with just the id. Callers go through the companion's
 * factory functions, which return the plain NavDirections type and fill in defaults for optional
 * values.
 */
package app.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

/**
 * The private constructor keeps this class from being instantiated; it only groups the nested
 * action types and the companion factories.
 */
class HomeFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same three values are equal and hash alike.
   */
  data class ActionToReporterFragment(
    val reporterId: String,
    val fromAnalyticsId: String?,
    val reporterSectionTitle: String?
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_homeFragment_to_reporterFragment

    /**
     * A new Bundle is built on every read, so changes to a returned Bundle do not reach later
     * reads. Null strings are still stored, as null entries under their key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("reporterId", this.reporterId)
      result.putString("fromAnalyticsId", this.fromAnalyticsId)
      result.putString("reporterSectionTitle", this.reporterSectionTitle)
      return result
    }

    /**
     * Overrides the data class default, so the text starts with
     * ActionHomeFragmentToReporterFragment instead of the class name.
     */
    override fun toString(): String =
        "ActionHomeFragmentToReporterFragment(reporterId=" + reporterId + ", fromAnalyticsId=" + fromAnalyticsId +
            ", reporterSectionTitle=" + reporterSectionTitle + ")"
  }

  /**
   * Carries a section id, three flags and two optional strings; the FromMenu variant below has the
   * same six fields.
   */
  data class ActionToSectionContentFragment(
    val sectionId: String,
    val isLatestSection: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val sectionTitle: String?,
    val isNavTab: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_homeFragment_to_sectionContentFragment

    /**
     * The order of the put calls has no effect on lookup. Example: sectionId "news",
     * isLatestSection false, isStandalone true, fromAnalyticsId null and factory defaults give six
     * keys, with sectionTitle and fromAnalyticsId null and isNavTab false.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("sectionId", this.sectionId)
      result.putBoolean("isLatestSection", this.isLatestSection)
      result.putBoolean("isStandalone", this.isStandalone)
      result.putString("sectionTitle", this.sectionTitle)
      result.putBoolean("isNavTab", this.isNavTab)
      result.putString("fromAnalyticsId", this.fromAnalyticsId)
      return result
    }

    override fun toString(): String =
        "ActionHomeFragmentToSectionContentFragment(sectionId=" + sectionId + ", isLatestSection=" + isLatestSection +
            ", isStandalone=" + isStandalone + ", fromAnalyticsId=" + fromAnalyticsId + ", sectionTitle=" +
            sectionTitle + ", isNavTab=" + isNavTab + ")"
  }

  /**
   * Same fields and Bundle contents as ActionToSectionContentFragment; only the action id below
   * differs.
   */
  data class ActionToSectionContentFragmentFromMenu(
    val sectionId: String,
    val isLatestSection: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val sectionTitle: String?,
    val isNavTab: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_homeFragment_to_sectionContentFragment_fromMenu

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("sectionId", this.sectionId)
      result.putBoolean("isLatestSection", this.isLatestSection)
      result.putBoolean("isStandalone", this.isStandalone)
      result.putString("sectionTitle", this.sectionTitle)
      result.putBoolean("isNavTab", this.isNavTab)
      result.putString("fromAnalyticsId", this.fromAnalyticsId)
      return result
    }

    override fun toString(): String =
        "ActionHomeFragmentToSectionContentFragmentFromMenu(sectionId=" + sectionId + ", isLatestSection=" +
            isLatestSection + ", isStandalone=" + isStandalone + ", fromAnalyticsId=" + fromAnalyticsId +
            ", sectionTitle=" + sectionTitle + ", isNavTab=" + isNavTab + ")"
  }

  /**
   * Unlike the group variant below, this one also carries isStandalone.
   */
  data class ActionToStoryFragment(
    val storyId: String,
    val isVideoLead: Boolean,
    val isStandalone: Boolean,
    val fromAnalyticsId: String?,
    val fromLocationId: String?,
    val fromLocationTitle: String?
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_homeFragment_to_storyFragment

    /**
     * When the factory defaults are used, fromLocationId and fromLocationTitle are stored as null.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("storyId", this.storyId)
      result.putBoolean("isVideoLead", this.isVideoLead)
      result.putString("fromLocationId", this.fromLocationId)
      result.putBoolean("isStandalone", this.isStandalone)
      result.putString("fromLocationTitle", this.fromLocationTitle)
      result.putString("fromAnalyticsId", this.fromAnalyticsId)
      return result
    }

    override fun toString(): String =
        "ActionHomeFragmentToStoryFragment(storyId=" + storyId + ", isVideoLead=" + isVideoLead + ", isStandalone=" +
            isStandalone + ", fromAnalyticsId=" + fromAnalyticsId + ", fromLocationId=" + fromLocationId +
            ", fromLocationTitle=" + fromLocationTitle + ")"
  }

  data class ActionToStoryGroupFragment(
    val storyId: String,
    val isVideoLead: Boolean,
    val fromAnalyticsId: String?,
    val fromLocationId: String?,
    val fromLocationTitle: String?
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_homeFragment_to_storyGroupFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("storyId", this.storyId)
      result.putBoolean("isVideoLead", this.isVideoLead)
      result.putString("fromLocationId", this.fromLocationId)
      result.putString("fromLocationTitle", this.fromLocationTitle)
      result.putString("fromAnalyticsId", this.fromAnalyticsId)
      return result
    }

    override fun toString(): String =
        "ActionHomeFragmentToStoryGroupFragment(storyId=" + storyId + ", isVideoLead=" + isVideoLead +
            ", fromAnalyticsId=" + fromAnalyticsId + ", fromLocationId=" + fromLocationId + ", fromLocationTitle=" +
            fromLocationTitle + ")"
  }

  /**
   * Each factory returns NavDirections, so callers depend only on actionId and arguments, not on
   * the concrete class.
   */
  companion object Builder {
    /**
     * Actions without arguments use ActionOnlyNavDirections, whose arguments are an empty Bundle.
     */
    fun toIntroFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_introFragment)

    fun toLicenseInfoFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_licenseInfoFragment)

    fun toNotificationsWhatsNewFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_notificationsWhatsNewFragment)

    fun toReporterFragment(
      reporterId: String,
      fromAnalyticsId: String?,
      reporterSectionTitle: String?
    ): NavDirections = ActionToReporterFragment(reporterId, fromAnalyticsId, reporterSectionTitle)

    /**
     * sectionTitle defaults to null and isNavTab to false, so callers may pass only the first four
     * values.
     */
    fun toSectionContentFragment(
      sectionId: String,
      isLatestSection: Boolean,
      isStandalone: Boolean,
      fromAnalyticsId: String?,
      sectionTitle: String? = null,
      isNavTab: Boolean = false
    ): NavDirections = ActionToSectionContentFragment(sectionId, isLatestSection, isStandalone, fromAnalyticsId,
        sectionTitle, isNavTab)

    fun toSectionContentFragmentFromMenu(
      sectionId: String,
      isLatestSection: Boolean,
      isStandalone: Boolean,
      fromAnalyticsId: String?,
      sectionTitle: String? = null,
      isNavTab: Boolean = false
    ): NavDirections = ActionToSectionContentFragmentFromMenu(sectionId, isLatestSection, isStandalone, fromAnalyticsId,
        sectionTitle, isNavTab)

    fun toSettingsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_settingsFragment)

    /**
     * The location fields default to null here, whereas toStoryGroupFragment requires them to be
     * passed explicitly.
     */
    fun toStoryFragment(
      storyId: String,
      isVideoLead: Boolean,
      isStandalone: Boolean,
      fromAnalyticsId: String?,
      fromLocationId: String? = null,
      fromLocationTitle: String? = null
    ): NavDirections = ActionToStoryFragment(storyId, isVideoLead, isStandalone, fromAnalyticsId, fromLocationId,
        fromLocationTitle)

    fun toStoryGroupFragment(
      storyId: String,
      isVideoLead: Boolean,
      fromAnalyticsId: String?,
      fromLocationId: String?,
      fromLocationTitle: String?
    ): NavDirections = ActionToStoryGroupFragment(storyId, isVideoLead, fromAnalyticsId, fromLocationId,
        fromLocationTitle)
  }
}
