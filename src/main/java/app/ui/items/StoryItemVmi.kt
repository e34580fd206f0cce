/*
 * The contract for story rows. Implementers supply content, meta, additional data and a click
 * listener, and the other properties are derived from content through the extension helpers in
 * Defaults. Defaults also holds item and content comparisons that implementers can reuse.
 */
package app.ui.items

import app.list.item.FeedItem
import app.feed.decor.StoryClickListener
import app.news.tags.TagCategory
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.ResizedImageUrls
import nz.co.obretor.news.data.model.content.StoryItem

interface StoryItemVmi : GroupItem {
    val content: StoryItem.Content
    val meta: CharSequence?
    val additional: Additional?
    val onClickListener: StoryClickListener
    val metaText: CharSequence?
        get() = meta
    val summary: String?
        get() = with(Defaults) { getSummary3() }
    val isVideoLead2: Boolean
        get() = with(Defaults) { isVideoLead3() }
    val resizedImageUrls2: ResizedImageUrls?
        get() = with(Defaults) { getImageUrls() }
    val storyId2: String?
        get() = with(Defaults) { getStoryIdOrEmpty() }
    val theme3: TagCategory?
        get() = with(Defaults) { resolveTheme() }
    /**
     * Returns the click listener itself, not video data.
     */
    val videoInfo: StoryClickListener?
        get() = onClickListener
    val videoDuration2: String?
        get() = with(Defaults) { getVideoDurationOrNull() }
    val videoDurationText: String?
        get() = videoDuration2

    object Defaults {
        fun StoryItemVmi.isSameItem(other: FeedItem) = GroupItem.Defaults.isSameItem(this, other)

        // Two story items only count as same content when the group comparison agrees and their
        // video durations also match.
        fun StoryItemVmi.isSameContent(other: FeedItem): Boolean =
           GroupItem.Defaults.isSameContent(this, other) &&
              (other as StoryItemVmi).videoDurationText == videoDurationText

        /**
         * Null, blank, or "undefined" in any letter case gives null. Anything else is trimmed, so
         * " 3:05 " becomes "3:05".
         */
        fun StoryItemVmi.getVideoDurationOrNull() = content.videoDuration.run {
            when {
                !isNullOrBlank() && !equals("undefined", ignoreCase = true) -> trim()
                else -> null
            }
        }

        fun StoryItemVmi.getHeadline5() = content.headline

        /**
         * Server-resized URLs win. Otherwise both landscape slots use the tablet URL, or the plain
         * image URL when there is none, and square always uses the plain image URL.
         */
        fun StoryItemVmi.getImageUrls() =
           content.resizedImageUrls ?: content.tabletImageUrl.let {
               ResizedImageUrls(
                  landscape16by9 = it ?: content.imageUrl,
                  landscape4by3 = it ?: content.imageUrl,
                  square = content.imageUrl,
               )
           }

        /**
         * A missing id becomes an empty string, so storyId2 never returns null.
         */
        fun StoryItemVmi.getStoryIdOrEmpty() = content.storyId ?: ""

        fun StoryItemVmi.resolveTheme() = TagCategory.parse(content.theme)

        fun StoryItemVmi.getSummary3() = content.summary

        fun StoryItemVmi.isVideoLead3() = content.isVideoLead
    }
}
