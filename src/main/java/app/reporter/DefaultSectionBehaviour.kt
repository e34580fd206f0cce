/*
 * Implements SectionBehaviour for sections shown under a toolbar: it pads the root view below the
 * top system inset, builds navigation to stories and nested sections, and reports screen
 * analytics. The constructor's sectionPath is shared by all three navigation and tracking paths,
 * as a fallback location id, as the analytics id and as the path passed to openPage.
 * onSectionLoaded tracks the screen first and then calls openPage, which normalises the path and,
 * when no title is given, fetches one before tracking the view.
 */
package app.reporter

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import app.content.SummaryRepository
import app.ui.content.LceDelegate
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation

class DefaultSectionBehaviour(
    private val summaryRepository: SummaryRepository,
    private val analyticsProvider: AnalyticsTracker,
    private val sectionPath: String?
) : SectionBehaviour {

    override val layoutId: Int
        get() = R.layout.fragment_section_with_toolbar

    /**
     * Setting a listener replaces any earlier one on this view, and the padding is applied again
     * on every insets dispatch.
     */
    override fun applyInsets(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            applyWindowInsets(view, insets)
        }
    }

    override fun navigateToStory(
        vmContext: LceDelegate,
        storyId: String,
        isVideoLead: Boolean,
        location: FromLocation?
    ) {
        // The two fallbacks run in opposite orders: with sectionPath "news/" and a location id
        // "x", locationId is "x" while fromAnalyticId is "news/".
        val locationId = location?.locationId ?: sectionPath
        val locationName = location?.locationName
        val fromAnalyticId = sectionPath ?: location?.locationId
        vmContext.navigate(SectionFragmentDirections.actionStoryGroup(
            storyId,
            isVideoLead,
            fromAnalyticId,
            locationId,
            locationName
        ))
    }

    override fun navigateToSection(
        vmContext: LceDelegate,
        sectionId: String,
        sectionTitle: String?,
        location: FromLocation?
    ) {
        // Navigation waits for the repository's single answer, which becomes isLatestSection; the
        // target is always opened with isStandalone true.
        vmContext.subscribeSingle(summaryRepository.observeIsLatestSection(sectionId), {
            val locationId = location?.locationId ?: sectionPath
            vmContext.navigate(
                SectionFragmentDirections.actionSectionContent(
                    sectionId,
                    it,
                    true,
                    locationId,
                    sectionTitle
                )
            )
        })
    }

    override fun onSectionLoaded(
        title: String?,
        analyticsConfig: AnalyticsConfig?,
        context: AnalyticsConfig?
    ) {
        analyticsProvider.trackScreen(analyticsConfig, context)
        openPage(title, sectionPath)
    }

    override fun openPage(title: String?, path: String?) {
        // Forces a trailing slash: "sport" becomes "sport/", "sport/" is kept, and both null and
        // "" become "/".
        val sectionPath = when {
            path.orEmpty().endsWith("/") -> path ?: ""
            else -> "${path.orEmpty()}/"
        }
        when {
            title != null -> {
                // The root path "/" is always titled "Home", even when a title is passed; an empty
                // title falls back to the path.
                val screenTitle = when {
                    sectionPath == "/" -> "Home"
                    title.isEmpty() -> sectionPath
                    else -> title
                }
                analyticsProvider.trackView(
                    sectionPath,
                    screenTitle,
                    listOf(screenTitle),
                    ""
                )
            }
            else -> summaryRepository.getSectionTitle(sectionPath).subscribe({
                val screenTitle = when {
                    sectionPath == "/" -> "Home"
                    it.isEmpty() -> sectionPath
                    else -> it
                }
                analyticsProvider.trackView(
                    sectionPath,
                    screenTitle,
                    listOf(screenTitle),
                    ""
                )
            }, ErrorConsumer)
        }
    }

    companion object {
        // Pads the view by the top system inset and consumes that inset.
        private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // This sets the top padding rather than adding to it, so repeated dispatches do not
            // stack, but any top padding from the layout is overwritten.
            view.updatePadding(top = insets.systemWindowInsetTop)
            return insets.inset(0, insets.systemWindowInsetTop, 0, 0)
        }
    }
}
