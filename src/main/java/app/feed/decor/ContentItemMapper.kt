/*
 * Converts a page of server content items into the feed's list rows, keeping the server's order.
 * mapContent walks the list once. It folds each run of consecutive life-story items into one group
 * row and passes every other item to mapItem. mapItem picks a row class by the item's runtime
 * class and, for stories, by the item's type. It calls itself for container items such as
 * multi-column HTML and related-article tiles. storyRow, videoRow and the small helpers below
 * supply shared pieces such as the default story row, video data, listeners and heading view
 * types. The mapper keeps no state between calls apart from its constructor values.
 */
package app.feed.decor

import android.content.res.Resources
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.list.item.FeedItem
import app.news.tags.TagCategory
import app.ui.items.AdVmi
import app.ui.util.buildCaption
import app.ui.util.linkifyHtml
import app.ui.items.ArticleVideoTopperVmi
import app.ui.items.BasicArticleTopperVmi
import app.ui.items.BasicLiveBlogArticleTopperVmi
import app.ui.items.LiveBlogArticleVideoTopperVmi
import app.ui.gallery.StoryGalleryVmi
import nz.co.obretor.news.data.model.content.ArticleTopperItem
import nz.co.obretor.news.data.source.http.dto.GalleryItem
import app.ui.items.ArticleSectionTitleVmi
import app.ui.items.AuthorDetailsVmi
import app.ui.items.BasicStoryItem
import app.ui.items.BulletListVmi
import app.ui.items.ButtonVmi
import app.ui.items.CategoryTopStoriesVmi
import app.ui.items.DelineatorItemModel
import app.ui.items.FeatureStoryVmi
import app.ui.items.HeroStoriesGroupVmi
import app.ui.items.HeroStoryVmi
import app.ui.items.InDepthStoriesVmi
import app.ui.items.InDepthStoryVmi
import app.ui.items.LatestStoryVmi
import app.ui.items.LifeStoriesGroupItem2
import app.ui.items.MultiColumnRawHtmlVmi
import app.ui.items.NestedBulletListItem
import app.ui.items.PopularStoryVmi
import app.ui.items.QuoteVmi
import app.ui.items.RawHtmlVmi
import app.ui.items.RelatedArticlesVmi
import app.ui.items.SearchResultContent
import app.ui.items.SearchResultType
import app.ui.items.SearchResultVmi
import app.ui.items.SectionFooterVmi
import app.ui.items.SectionHeadingVmi
import app.ui.items.StoryImageVmi
import app.ui.items.TaboolaAdVmi
import app.ui.items.TagListVmi
import app.ui.items.TextVmi
import app.ui.items.LatestVideoSectionVmi
import app.ui.items.SocialVideoSectionVmi
import app.ui.items.VideoData
import app.ui.items.VideoType
import app.ui.items.VideoVmi2
import app.video.ContentLoader
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.AdItem
import nz.co.obretor.news.data.model.content.ArticleSectionTitleItem
import nz.co.obretor.news.data.model.content.BulletListItem
import nz.co.obretor.news.data.model.content.ButtonItem
import nz.co.obretor.news.data.model.content.CategoryTopStoriesItem
import nz.co.obretor.news.data.model.content.ContentItem
import nz.co.obretor.news.data.model.content.DelineatorItem
import nz.co.obretor.news.data.model.content.HeadingItem
import nz.co.obretor.news.data.model.content.HeroStoriesGroupItem
import nz.co.obretor.news.data.model.content.ImageItem
import nz.co.obretor.news.data.model.content.InDepthStoriesItem
import nz.co.obretor.news.data.model.content.MultiColumnRawHtmlItem
import nz.co.obretor.news.data.model.content.QuoteItem
import nz.co.obretor.news.data.model.content.RawHtmlItem
import nz.co.obretor.news.data.model.content.RelatedArticlesTile
import nz.co.obretor.news.data.model.content.ReporterTopperItem
import nz.co.obretor.news.data.model.content.SearchResultReporterItem
import nz.co.obretor.news.data.model.content.SearchResultSectionItem
import nz.co.obretor.news.data.model.content.SearchResultStoryItem
import nz.co.obretor.news.data.model.content.SectionFooterItem
import nz.co.obretor.news.data.model.content.SectionTitleItem
import nz.co.obretor.news.data.model.content.StoryItem
import nz.co.obretor.news.data.model.content.StringItem
import nz.co.obretor.news.data.model.content.TaboolaAdItem
import nz.co.obretor.news.data.model.content.TagListItem
import nz.co.obretor.news.data.model.content.LatestVideoItem
import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem
import nz.co.obretor.news.data.model.content.SocialVideoItem
import nz.co.obretor.news.data.model.content.VideoItem
import nz.co.obretor.news.data.model.content.NestedBulletListItem as NestedBulletListContent

/**
 * Turns the server's content items into list rows (vmis), in the server's order. A type with no
 * row here (unknown types, and video rows when the list has no video loader) is passed over.
 */
class ContentItemMapper(
    private val autoPlayEnabled: Boolean,
    private val firstItemHighlighted: Boolean,
    private val isTablet: Boolean = false,
    private val resources: Resources,
    private val timeProvider: RelativeTimeFormatter,
    private val clickListener: ClickListener?,
    private val imageProvider: ImageLoader,
    private val contentRepository: NewsRepository?,
    private val storyClickListener: StoryClickListener?,
    private val reporterClickListener: ReporterClickListener?,
    private val linkClickListener: ClickListener?,
    private val relatedStoryClickListener: StoryClickListener?,
    private val imageClickListener: ImageClickListener?,
    private val sectionClickListener: SectionClickListener?,
    private val galleryClickListener: GalleryClickListener?,
    private val emailListener: EmailListener? = null,
    /** Loads the videos of video rows; without one (a list with no player) video rows are passed over. */
    private val videoLoader: ContentLoader? = null,
) {

    /**
     * @param contents the server's items.
     * @param isLastPage true when no page follows.
     * @param heading the story's headline, when the rows belong to a story.
     * @param environment the analytics environment of the page.
     * @param storyId the id of the section or story the rows belong to (ads and Taboola use it).
     * @param sectionBehaviour where the rows are shown.
     * @param isArticle true for rows inside an article or a feed that links to articles.
     */
    fun mapContent(
        contents: List<ContentItem<*>>,
        isLastPage: Boolean = false,
        heading: String? = null,
        environment: String? = null,
        storyId: String,
        sectionBehaviour: DeepLinkSource,
        isArticle: Boolean,
    ): List<FeedItem> {
        // items collects the rows. index is advanced by hand rather than by a for loop, because a
        // life-story run uses up several items in one step.
        val items = ArrayList<FeedItem>()
        var index = 0
        while (index < contents.size) {
            val item = contents[index]
            // Consecutive life stories share one group row.
            if (item.type == ContentItem.Type.LifeStories && item is StoryItem) {
                // A group starts only when the item is a StoryItem of type LifeStories. The inner
                // loop then checks only the type, so a LifeStories item of another class inside
                // the run is consumed without a row. Example: types [LifeStories, LifeStories,
                // StoryHero] give one group of two rows, and index stops at 2 for the hero.
                val group = ArrayList<FeedItem>()
                while (index < contents.size && contents[index].type == ContentItem.Type.LifeStories) {
                    (contents[index] as? StoryItem)?.let { group += storyRow(it, sectionBehaviour) }
                    index++
                }
                // The group is never empty, because the item that opened it is a StoryItem.
                // continue skips the index++ below, since the inner loop already moved index past
                // the run.
                items += LifeStoriesGroupItem2(group, false)
                continue
            }
            // Only the item at position 0 of contents can be highlighted, and only when the mapper
            // was built with firstItemHighlighted. When a life-story group starts at 0, it uses up
            // that position and nothing is highlighted.
            val highlighted = firstItemHighlighted && index == 0
            // A null from mapItem adds no row, so items the mapper cannot show simply vanish from
            // the list.
            mapItem(item, highlighted, storyId, sectionBehaviour, isArticle)?.let { items += it }
            index++
        }
        return items
    }

    /**
     * The first matching branch wins. Article and live-blog toppers try videoRow on featured
     * content that is a VideoItem. When the content is not a video, or videoRow returns null, the
     * elvis falls back to the basic topper with the image listener. The result is null for unknown
     * classes, headings without text, videos that videoRow rejects, and latest or social video
     * sections whose hasVideos is false after rejected videos are dropped. Recursive calls always
     * pass highlighted as false.
     */
    private fun mapItem(
        item: ContentItem<*>,
        highlighted: Boolean,
        storyId: String,
        sectionBehaviour: DeepLinkSource,
        isArticle: Boolean,
    ): FeedItem? = when (item) {
        is StoryItem -> when (item.type) {
            // Story types with their own layout take precedence over highlighting: a StoryHero at
            // index 0 still becomes a hero row.
            ContentItem.Type.StoryHero -> HeroStoryVmi(meta(item), item.content, item.additional, false, storyListener(), true)
            ContentItem.Type.StoryLead -> FeatureStoryVmi(meta(item), item.content, item.additional, false, storyListener(), true)
            ContentItem.Type.StoryPopular -> PopularStoryVmi(meta(item), item.content, item.additional, false, storyListener())
            // The first argument is true only when the rows are shown with sectionBehaviour
            // SECTION.
            ContentItem.Type.StoryLatest -> LatestStoryVmi(sectionBehaviour == DeepLinkSource.SECTION, meta(item), item.content, item.additional, false, storyListener())
            else -> if (highlighted) {
                // A highlighted story of any other type gets the same feature row that StoryLead
                // uses.
                FeatureStoryVmi(meta(item), item.content, item.additional, false, storyListener(), true)
            } else {
                // Non-highlighted stories of the remaining types, including LifeStories items
                // reached by recursion, become the plain storyRow.
                storyRow(item, sectionBehaviour)
            }
        }
        is StringItem -> when (item.type) {
            // Intro text is passed through unchanged. Every other string goes through linkifyHtml,
            // which forwards link taps to linkClickListener.openUrl. When there is no listener,
            // linkClick() is null and the safe call drops the tap.
            ContentItem.Type.IntroText -> TextVmi(R.id.viewType_intro_text, item.content)
            else -> TextVmi(R.id.viewType_story_text, item.content.linkifyHtml { url -> linkClick()?.invoke(url) })
        }
        is HeadingItem -> item.content.text?.let { TextVmi(headingViewType(item.content.level), it) }
        is ArticleTopperItem -> (item.content.featuredContent as? VideoItem)?.let { videoRow(it, VideoType.NORMAL) }
            ?.let { video -> ArticleVideoTopperVmi(item.content.sectionId, linkClick(), clickListener, reporterClickListener, item.content, false, video) }
            ?: BasicArticleTopperVmi(item.content.sectionId, linkClick(), clickListener, reporterClickListener, item.content, false, imageClickListener)
        is LiveblogArticleTopperItem -> (item.content.featuredContent as? VideoItem)?.let { videoRow(it, VideoType.NORMAL) }
            ?.let { video -> LiveBlogArticleVideoTopperVmi(item.content.sectionId, linkClick(), clickListener, reporterClickListener, item.content, false, video) }
            ?: BasicLiveBlogArticleTopperVmi(item.content.sectionId, linkClick(), clickListener, reporterClickListener, item.content, false, imageClickListener)
        is GalleryItem -> StoryGalleryVmi(item.id, item.content.source, item.content.caption, item.content.items, galleryClickListener, null, null, storyId)
        is ImageItem -> StoryImageVmi(item.content.imageUrl, item.content.caption, imageClickListener)
        is QuoteItem -> QuoteVmi(item.content.text.orEmpty(), item.content.cite.orEmpty(), false)
        is BulletListItem -> BulletListVmi(item.content, false)
        is NestedBulletListContent -> NestedBulletListItem(item.id.orEmpty(), item.content, linkClick(), false)
        is ButtonItem -> ButtonVmi(content = item.content, onClickListener = clickListener)
        is AdItem -> AdVmi(item.content, storyId)
        is TaboolaAdItem -> TaboolaAdVmi(item.content, item.additional, storyId, false)
        is SectionTitleItem -> SectionHeadingVmi(false, item.content, item.additional, false, TagCategory.parse(item.content.theme), clickListener)
        is SectionFooterItem -> SectionFooterVmi(false, item.content, item.additional, TagCategory.parse(item.content.theme), clickListener)
        is ArticleSectionTitleItem -> ArticleSectionTitleVmi(false, item.content, item.additional, clickListener)
        is TagListItem -> TagListVmi(item.content, clickListener, TagCategory.parse(item.theme), isArticle, false)
        is RawHtmlItem -> RawHtmlVmi(onClicked = null, onUrlClick = linkClick(), content = item.content)
        is MultiColumnRawHtmlItem -> MultiColumnRawHtmlVmi(item.content.mapNotNull { mapItem(it, false, storyId, sectionBehaviour, isArticle) }, false)
        is DelineatorItem -> DelineatorItemModel(item.content.title)
        is HeroStoriesGroupItem -> HeroStoriesGroupVmi(item.content.stories.map { storyRow(it, sectionBehaviour) }, null, true, false)
        is InDepthStoriesItem -> InDepthStoriesVmi(item.content.map { InDepthStoryVmi(meta(it), it.content, it.additional, false, storyListener()) }, false)
        is CategoryTopStoriesItem -> with(item.content) {
            // The title defaults to an empty string. Each story becomes a plain storyRow, so
            // stories in this group never get hero or feature layouts, whatever their type.
            CategoryTopStoriesVmi(
                title.orEmpty(),
                badgeColour,
                rightAlignedImageUrl,
                fullscreenImageUrl,
                stories.map { storyRow(it, sectionBehaviour) },
                false,
                TagCategory.parse(theme)
            )
        }
        is RelatedArticlesTile -> RelatedArticlesVmi(
            item.content.mapNotNull { related ->
                if (related is StoryItem) {
                    // Related stories use relatedStoryClickListener when it is set, then
                    // storyClickListener, then the no-op listener. Their fifth argument is always
                    // true, whereas storyRow sets it only for sectionBehaviour STORY.
                    BasicStoryItem(meta(related), related.content, related.additional, false, true, relatedStoryClickListener ?: storyListener())
                } else {
                    // Non-story related items are mapped recursively. Any that map to null are
                    // removed by mapNotNull, so the tile can hold fewer rows than its content
                    // list.
                    mapItem(related, false, storyId, sectionBehaviour, isArticle)
                }
            },
            false
        )
        is ReporterTopperItem -> AuthorDetailsVmi(
            title = item.content.title.orEmpty(),
            content = item.content.reporterDetails,
            onUrlClick = linkClick(),
            onEmailClick = emailListener?.let { listener -> { address: String -> listener.onEmailClicked(address) } },
            onExpandCollapseClicked = null
        )
        is SearchResultStoryItem -> item.content.let { c -> SearchResultVmi(SearchResultContent(SearchResultType.STORY, c.storyId, c.metadata, c.updateTime, c.headline, c.summary, c.imageUrl, c.tabletImageUrl, c.resizedImageUrls), false, storyClickListener, clickListener, reporterClickListener) }
        is SearchResultSectionItem -> item.content.let { c -> SearchResultVmi(SearchResultContent(SearchResultType.SECTION, c.sectionId, c.metadata, null, c.headline, c.summary, c.imageUrl, c.tabletImageUrl, c.resizedImageUrls), false, storyClickListener, clickListener, reporterClickListener) }
        is SearchResultReporterItem -> item.content.let { c -> SearchResultVmi(SearchResultContent(SearchResultType.REPORTER, c.reporterId, c.metadata, null, c.headline, c.summary, c.imageUrl, c.tabletImageUrl, c.resizedImageUrls), false, storyClickListener, clickListener, reporterClickListener) }
        is VideoItem -> videoRow(item, VideoType.NORMAL)
        is LatestVideoItem -> LatestVideoSectionVmi(item.content.title, item.content.items.mapNotNull { videoRow(it, VideoType.UP_NEXT) }, false)
            .takeIf { it.hasVideos }
        is SocialVideoItem -> SocialVideoSectionVmi(item.content.title, item.content.items.mapNotNull { videoRow(it, VideoType.SOCIAL) }, false)
            .takeIf { it.hasVideos }
        else -> null
    }

    /** A video row, or null when the row has no loader or its Brightcove properties are incomplete. */
    private fun videoRow(item: VideoItem, videoType: VideoType): VideoVmi2? = with(item.content) {
        // Each elvis return leaves videoRow itself, because with is inline. The row therefore
        // needs a loader, account, policy key and video id. Example: a video whose policyKey is
        // null yields no row at top level, and it makes a topper fall back to its basic form.
        val loader = videoLoader ?: return null
        val account = video?.brightcoveAccount ?: return null
        // video is already known to be non-null here, because the line above returned on null.
        val policyKey = video.policyKey ?: return null
        val videoId = video.brightcoveVideoId ?: return null
        // description falls back to the video metadata's description. The duration given to
        // OnDemandData falls back to 0L when the metadata or its duration is missing, and the
        // item's own length is passed next to it. The caption is also combined with its source
        // through Resources for captionWithSource.
        VideoVmi2(
            componentId = item.id,
            caption = caption,
            captionWithSource = resources.buildCaption(caption, source),
            source = source,
            description = description ?: videoMetadata?.description,
            tags = tags,
            length = length,
            imageUrl = imageUrl,
            imaUrl = imaUrl,
            analyticsConfig = additional?.analyticsConfig,
            legacyAnalyticsConfig = additional?.legacyAnalyticsConfig,
            data = VideoData.OnDemandData(videoId, account, policyKey, loader, videoMetadata?.duration ?: 0L, length),
            videoType = videoType,
        )
    }

    /**
     * This is the default story row, shared by plain stories, life-story groups, hero groups and
     * category top stories. Its fifth argument is true only when sectionBehaviour is STORY.
     */
    private fun storyRow(item: StoryItem, sectionBehaviour: DeepLinkSource): FeedItem =
        BasicStoryItem(meta(item), item.content, item.additional, false, sectionBehaviour == DeepLinkSource.STORY, storyListener())

    /** The line above a story's headline. */
    private fun meta(item: StoryItem): CharSequence? = item.content.category

    /**
     * Never returns null, so rows that require a listener can always be built.
     */
    private fun storyListener(): StoryClickListener = storyClickListener ?: NO_STORY_CLICK

    /**
     * Adapts linkClickListener to a (String) -> Unit and builds a new lambda on each call. When
     * there is no listener the result is null, and rows given it get no URL callback.
     */
    private fun linkClick(): ((String) -> Unit)? =
        linkClickListener?.let { listener -> { url: String -> listener.openUrl(url) } }

    /**
     * Levels 1 to 4 have their own view types. A null, 0, 5 or any other level falls through to
     * heading 5. Example: level 7 gives viewType_heading_5.
     */
    private fun headingViewType(level: Int?): Int = when (level) {
        1 -> R.id.viewType_heading_1
        2 -> R.id.viewType_heading_2
        3 -> R.id.viewType_heading_3
        4 -> R.id.viewType_heading_4
        else -> R.id.viewType_heading_5
    }

    /**
     * The no-op listener is one shared object, reused by every mapper and every row.
     */
    private companion object {
        /** Story rows always carry a listener; without one a tap does nothing. */
        val NO_STORY_CLICK = object : StoryClickListener {
            override fun openStory(storyId: String, autoPlay: Boolean, additional: nz.co.obretor.news.data.model.Additional?) = Unit
        }
    }
}
