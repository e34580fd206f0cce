/*
 * Lets a section screen vary by host. Each implementation picks the layout and decides how loads,
 * section links and story links are handled, while openPage and applyInsets default to doing
 * nothing.
 */
package app.reporter

import android.view.View
import androidx.annotation.LayoutRes
import app.ui.content.LceDelegate
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation

interface SectionBehaviour {
    @get:LayoutRes
    val layoutId: Int
    fun onSectionLoaded(loadedSectionId: String?, baseAnalytics: AnalyticsConfig?, pageAnalytics: AnalyticsConfig?)
    fun openPage(page: String?, base: String?) {}
    fun applyInsets(view: View) {}
    fun navigateToSection(vmContext: LceDelegate, sectionId: String, sectionTitle: String?, location: FromLocation?)
    fun navigateToStory(vmContext: LceDelegate, storyId: String, isVideoLead: Boolean, location: FromLocation?)
}
