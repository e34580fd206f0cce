/*
 * Navigates away from a single story screen. It builds StoryFragmentDirections actions and hands
 * each one to the caller's view model through navigateTo. The navigator's own storyId is sent as
 * the origin id, and every story or section it opens is marked standalone. showStory and
 * setNavigationEnabled do nothing here.
 */
package app.story.nav

import app.ui.content.BaseContentViewModel as LceDelegate
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation

class StoryNavigator(val storyId: String) : StoryNavigation {

    override fun openStory(
        vmContext: LceDelegate,
        storyId: String,
        isVideoLead: Boolean,
        location: FromLocation?
    ) {
        // this.storyId is the current story and is passed as fromAnalyticsId. It is distinct from
        // the storyId parameter, which names the story being opened.
        val action = StoryFragmentDirections.actionStoryFragmentSelf(
            storyId,
            isVideoLead,
            true,
            this.storyId,
            location?.locationId,
            location?.locationName
        )
        vmContext.navigateTo(action)
    }

    override fun openSection(
        vmContext: LceDelegate,
        sectionId: String,
        isLatestSection: Boolean,
        sectionTitle: String?,
        location: FromLocation?
    ) {
        // The origin id falls back to the current story only when no location id is given; for
        // example, a null location yields storyId.
        val action = StoryFragmentDirections.actionToSection(
            sectionId,
            isLatestSection,
            true,
            location?.locationId ?: storyId,
            sectionTitle
        )
        vmContext.navigateTo(action)
    }

    override fun openImage(vmContext: LceDelegate, imageUrl: String, caption: String?) {
        val action =
            StoryFragmentDirections.actionToFullscreenImage(imageUrl, caption)
        vmContext.navigateTo(action)
    }

    override fun showStory(storyId: String, storyTitle: String, config: AnalyticsConfig?) {
        // no-op
    }

    override fun openReporter(
        vmContext: LceDelegate,
        reporterId: String,
        reporterSectionTitle: String?,
        location: FromLocation?
    ) {
        // There is no fallback here, so a null location sends a null fromAnalyticsId.
        val action = StoryFragmentDirections.actionToReporter(reporterId, location?.locationId, reporterSectionTitle)
        vmContext.navigateTo(action)
    }

    override fun openGallery(vmContext: LceDelegate, galleryId: String?, storyId: String) {
        // storyId here is the parameter, which shadows the property of the same name.
        val action = StoryFragmentDirections.actionToGallery(storyId, galleryId)
        vmContext.navigateTo(action)
    }

    override fun setNavigationEnabled(enabled: Boolean) {
        // no-op
    }
}
