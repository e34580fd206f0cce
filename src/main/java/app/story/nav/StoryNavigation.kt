package app.story.nav

import app.ui.content.BaseContentViewModel
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation

/**
 * Where a story's links lead: a single story screen ([StoryNavigator]) and the story pager
 * ([StoryViewModelNavigator]) open the same destinations through their own nav actions.
 */
interface StoryNavigation {
    /**
     * vmContext is the view model that the destination is opened from.
     */
    fun openStory(vmContext: BaseContentViewModel, storyId: String, isVideoLead: Boolean, location: FromLocation?)

    fun openSection(
        vmContext: BaseContentViewModel,
        sectionId: String,
        isLatestSection: Boolean,
        sectionTitle: String?,
        location: FromLocation?
    )

    fun openImage(vmContext: BaseContentViewModel, imageUrl: String, caption: String?)

    fun openReporter(vmContext: BaseContentViewModel, reporterId: String, reporterSectionTitle: String?, location: FromLocation?)

    /**
     * galleryId may be null. storyId is the story that contains the gallery.
     */
    fun openGallery(vmContext: BaseContentViewModel, galleryId: String?, storyId: String)

    /**
     * Turns navigation from story links off or on.
     */
    fun setNavigationEnabled(enabled: Boolean)

    /**
     * Unlike the open methods, this takes no view model.
     */
    fun showStory(storyId: String, storyTitle: String, config: AnalyticsConfig?)
}
