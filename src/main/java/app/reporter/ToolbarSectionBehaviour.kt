/*
 * Handles a standalone section screen with a toolbar. It reports screen and page views to
 * analytics and navigates through the reporter actions, marking each destination as standalone.
 * basePath is the analytics base for page views and the fallback origin for links.
 */
package app.reporter

import android.view.View
import androidx.core.view.ViewCompat
import app.ui.content.LceDelegate
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation
import ui.view.setPaddings

class ToolbarSectionBehaviour(
    private val analyticsProvider: AnalyticsTracker,
    private val basePath: String?,
) : SectionBehaviour {
    override val layoutId: Int get() =  R.layout.fragment_section_with_toolbar

    override fun onSectionLoaded(
        loadedSectionId: String?,
        baseAnalytics: AnalyticsConfig?,
        pageAnalytics: AnalyticsConfig?,
    ) {
        this.analyticsProvider.trackScreen(
            event = baseAnalytics,
            params = pageAnalytics,
        )

        // Runs after trackScreen, so the screen event is sent before the page view.
        openPage(loadedSectionId, basePath)
    }

    override fun navigateToSection(
        vmContext: LceDelegate,
        sectionId: String,
        sectionTitle: String?,
        location: FromLocation?,
    ) {
        // The origin is the location id, or basePath when it is absent, and it is passed on as
        // fromAnalyticsId. isLatestSection is false and isStandalone is true.
        val locationId = location?.locationId ?: basePath
        vmContext.navigate(ReporterFragmentDirections
            .actionToSectionFragment(sectionId, false, true, locationId, sectionTitle))
    }

    override fun openPage(page: String?, base: String?) {
        // Makes the base end in a slash: null becomes "/", "news" becomes "news/", and "news/"
        // stays as it is.
        val base = if (base.orEmpty().endsWith("/")) base.orEmpty()
            else "${base.orEmpty()}/"

        // A null or blank page falls back to the normalised base, so the tracked page is never
        // null.
        val page = if (page.isNullOrBlank()) base
            else page

        this.analyticsProvider.trackView(base, page, emptyList(), page)
    }

    override fun navigateToStory(
        vmContext: LceDelegate,
        storyId: String,
        isVideoLead: Boolean,
        location: FromLocation?,
    ) {
        val locationId = location?.locationId
        val locationName = location?.locationName

        // Unlike section links, a story always gets basePath as its analytics id. The location id
        // and name are passed separately and may be null.
        vmContext.navigate(ReporterFragmentDirections.actionToStoryFragment(
            storyId,
            isVideoLead,
            true,
            basePath,
            locationId,
            locationName,
        ))
    }

    override fun applyInsets(view: View) {
        // Pads the view by the top system inset and consumes only that top part, so children
        // receive the other insets unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            view.setPaddings(top = insets.systemWindowInsetTop)
            insets.inset(0, insets.systemWindowInsetTop, 0, 0)
        }
    }
}
