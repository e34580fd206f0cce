/*
 * Gathers the video items from a feed list into a social video section, keeps a selected video and
 * clears each video's play state when built.
 */
package app.ui.items

import app.list.item.FeedItem
import nz.co.obretor.news.R

data class SocialVideoSectionVmi(
    val title: String?,
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean

) : GroupItem {

    val videos = items.filterIsInstance<VideoVmi2>()
    override val layoutResId: Int = R.id.viewType_socialVideos
    val hasVideos = videos.isNotEmpty()
    /**
     * Starts on the first video, or null when there are none.
     */
    var selectedItem: VideoVmi2? = videos.getOrNull(0)

    init {
        // The initializers above run first, so videos is filled here; this changes the passed-in
        // video objects.
        deselectAll()
    }

    private fun deselectAll() {
        videos.forEach {
            it.playStarted = false
        }
    }
}
