/*
 * Routes section events from the home screen to the shared summary view model instead of
 * navigating directly. Section loads, section links and story links each become a call on that
 * model, tagged with the section id this behaviour was built with.
 */
package app.reporter

import app.home.SummaryViewModel
import app.ui.content.LceDelegate
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation

class HomeSectionBehaviour(
    private val homeViewModel: SummaryViewModel,
    private val sectionId: String,
) : SectionBehaviour {
    override val layoutId get() = R.layout.fragment_section

    override fun onSectionLoaded(
        loadedSectionId: String?,
        baseAnalytics: AnalyticsConfig?,
        pageAnalytics: AnalyticsConfig?,
    ) {
        // The loaded id passed in is not used; the constructor's sectionId is the one opened.
        homeViewModel.openSectionWithAnalytics(sectionId, baseAnalytics, pageAnalytics)
    }

    override fun navigateToSection(
        vmContext: LceDelegate,
        sectionId: String,
        sectionTitle: String?,
        location: FromLocation?,
    ) {
        homeViewModel.openSectionById(sectionId, sectionTitle, location)
    }

    override fun navigateToStory(
        vmContext: LceDelegate,
        storyId: String,
        isVideoLead: Boolean,
        location: FromLocation?,
    ) {
        // Falls back to this behaviour's section id when the location or its id is null, e.g. a
        // null location with sectionId "home" gives "home". The analytics id is always this
        // section's id.
        val locationId = location?.locationId ?: this.sectionId
        homeViewModel.openStory(
            storyId,
            isVideoLead,
            locationId = locationId,
            locationName = location?.locationName,
            fromAnalyticsId = sectionId,
        )
    }
}
