/*
 * Navigates from a story group screen using StoryGroupFragmentDirections and sends each action
 * through the caller's navigateTo. Origin ids come from parentVm.currentStoryId, which is read at
 * the moment of each call rather than fixed when the navigator is built. Unlike StoryNavigator, it
 * forwards story title updates and the navigation-enabled flag to parentVm, so these reach the
 * parent view model.
 */
package app.story.nav

import app.ui.content.BaseContentViewModel as LceDelegate
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation
import nz.co.obretor.news.ui.story.StoryViewModel

class StoryViewModelNavigator(
    val parentVm: StoryViewModel
) : StoryNavigation {

    override fun openStory(
        vmContext: LceDelegate,
        storyId: String,
        isVideoLead: Boolean,
        location: FromLocation?
    ) {
        // A location with a non-blank id opens another story group. A null location, a null id or
        // a blank id such as "  " takes the else branch and opens a plain story screen instead.
        if (!location?.locationId.isNullOrBlank()) {
            val action = StoryGroupFragmentDirections.actionStoryGroupFragmentToStoryGroupFragment(
                storyId,
                isVideoLead,
                parentVm.currentStoryId,
                location?.locationId,
                location?.locationName
            )
            vmContext.navigateTo(action)
        } else {
            // The third argument is true, so the plain story screen is marked standalone. The
            // location fields are still passed and may be null.
            val action = StoryGroupFragmentDirections.actionStoryGroupFragmentToStoryFragment(
                storyId,
                isVideoLead,
                true,
                parentVm.currentStoryId,
                location?.locationId,
                location?.locationName
            )
            vmContext.navigateTo(action)
        }

    }

    override fun openSection(
        vmContext: LceDelegate,
        sectionId: String,
        isLatestSection: Boolean,
        sectionTitle: String?,
        location: FromLocation?
    ) {
        // location is not used; the origin id is the parent's current story.
        val action = StoryGroupFragmentDirections.actionStoryGroupFragmentToSectionFragment(
            sectionId,
            isLatestSection,
            true,
            parentVm.currentStoryId,
            sectionTitle
        )
        vmContext.navigateTo(action)
    }

    override fun openImage(
        vmContext: LceDelegate,
        imageUrl: String,
        caption: String?
    ) {
        val action =
            StoryGroupFragmentDirections.actionStoryGroupFragmentToFullscreenImageFragment(
                imageUrl,
                caption
            )
        vmContext.navigateTo(action)
    }

    override fun openReporter(
        vmContext: LceDelegate,
        reporterId: String,
        reporterSectionTitle: String?,
        location: FromLocation?
    ) {
        // location is ignored here too, so the reporter's origin is the parent's current story
        // even when a location is given.
        val action = StoryGroupFragmentDirections.actionStoryGroupFragmentToReporterFragment(
            reporterId,
            parentVm.currentStoryId,
            reporterSectionTitle
        )
        vmContext.navigateTo(action)
    }

    override fun openGallery(
        vmContext: LceDelegate,
        galleryId: String?,
        storyId: String
    ) {
        // Only the gallery and story ids are passed, and the current story id plays no part.
        val action = StoryGroupFragmentDirections.actionStoryGroupFragmentToGalleryFragment(
            storyId,
            galleryId
        )
        vmContext.navigateTo(action)
    }

    override fun setNavigationEnabled(enabled: Boolean) {
        // Passes the flag straight to parentVm.setShareVisible with the same value.
        parentVm.setShareVisible(enabled)
    }

    override fun showStory(storyId: String, storyTitle: String, config: AnalyticsConfig?) {
        // Forwards all three values unchanged, and config may be null.
        parentVm.onStoryTitleUpdated(storyId, storyTitle, config)
    }
}
