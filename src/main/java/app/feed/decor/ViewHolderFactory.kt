/*
 * Turns a RecyclerView view type id into a new view holder, giving each holder only the services
 * it needs from the seven held by the factory. The single when expression is the whole path: the
 * id picks a branch, that branch builds the holder inside the given parent ViewGroup, and any id
 * without a branch yields null. Branches for video holders force-unwrap videoProvider. A factory
 * built with a null player owner therefore throws NullPointerException if asked for one of those
 * types. The related-articles and in-depth home branches pass the factory itself, so those holders
 * can build further holders.
 */
package app.feed.decor

import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.ui.items.AdCard
import app.ui.items.ArticleSectionTitleViewHolder
import app.ui.items.AttributionViewHolder
import app.ui.items.AuthorDetailsHolder
import app.ui.items.BasicStoryHolder
import app.ui.items.BasicStoryViewHolder
import app.ui.items.BreakingNewsViewHolder
import app.ui.items.BulletListViewHolder
import app.ui.items.ButtonViewHolder
import app.ui.items.DelineatorViewHolder
import app.ui.items.EmbedWebViewHolder
import app.ui.items.EndWatermarkHolder
import app.ui.items.FeaturedStoryViewHolder
import app.ui.items.GalleryTopperViewHolder
import app.ui.items.HeroStoryCard
import app.ui.items.ImageViewHolder
import app.ui.items.InDepthHomeViewHolder
import app.ui.items.InDepthStoryViewHolder
import app.ui.items.InlineErrorViewHolder
import app.ui.items.LatestVideoViewHolder
import app.ui.items.LifeStoriesGroupHolder
import app.ui.items.LiveViewHolder
import app.ui.items.LiveblogTopperViewHolder
import app.ui.items.LiveblogTopperViewHolder3
import app.ui.items.LoaderViewHolder
import app.ui.items.MultiColumnHtmlHolder
import app.ui.items.NestedBulletListHolder
import app.ui.items.PopularStoryViewHolder
import app.ui.items.QuoteViewHolder
import app.ui.items.RelatedArticlesViewHolder
import app.ui.items.SearchHeaderViewHolder
import app.ui.items.SearchMessageHolder
import app.ui.items.SearchResultHolder
import app.ui.items.SectionFooterViewHolder
import app.ui.items.SectionHeadingViewHolder
import app.ui.items.SocialVideosViewHolder
import app.ui.items.StoryItemsHeroGroupViewHolder
import app.ui.items.TagListViewHolder
import app.ui.items.TaboolaAdViewHolder
import app.ui.items.TextHolder
import app.ui.items.TopStoriesViewHolder
import app.ui.items.TopperImageViewHolder
import app.ui.items.UpNextViewHolder
import app.ui.items.VideoTopperHolder
import app.ui.items.VideoViewHolder

import app.ui.gallery.GalleryViewHolder

import app.ads.AdProvider
import app.ads.ImageLoader
import app.ads.TaboolaAdManager
import app.ads.RelativeTimeFormatter
import app.content.SummaryRepository

import app.player.PlayerOwner

import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R

/**
 * Central [RecyclerView.ViewHolder] constructor.
 */
class ViewHolderFactory(
  val imageProvider: ImageLoader,
  val timeProvider: RelativeTimeFormatter,
  val adProvider: AdProvider,
  val taboolaAdProvider: TaboolaAdManager,
  val analyticsProvider: AnalyticsTracker,
  val contentProvider: SummaryRepository?,
  val videoProvider: PlayerOwner?,
) {
  /**
   * Create a view holder for the view type specified by `viewType`,
   * or null for a view type this factory does not handle.
   */
  fun createViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): RecyclerView.ViewHolder? = when (viewType) {
    // Branches that only show images and text take just the image loader. Holders needing
    // timestamps, ads, analytics or playback get those providers in the extra leading arguments.
    R.id.viewType_category_topStories -> TopStoriesViewHolder(imageProvider, parent)
    R.id.viewType_image -> ImageViewHolder(imageProvider, parent)
    R.id.viewType_storyItem_feature -> FeaturedStoryViewHolder(imageProvider, parent)
    R.id.viewType_storyItem_hero -> HeroStoryCard(imageProvider, parent)
    R.id.viewType_storyItem_popular -> PopularStoryViewHolder(imageProvider, parent)
    // The latest and basic story ids build two different holder classes, BasicStoryViewHolder and
    // BasicStoryHolder, so each id needs its own branch.
    R.id.viewType_storyItem_latest -> BasicStoryViewHolder(imageProvider, parent)
    R.id.viewType_storyItem_basic -> BasicStoryHolder(imageProvider, parent)
    R.id.viewType_storyItems_heroGroup -> StoryItemsHeroGroupViewHolder(imageProvider, parent)
    R.id.viewType_storyItems_lifeGroup -> LifeStoriesGroupHolder(imageProvider, parent)
    // TextHolder.create builds the same holder type each time and varies only the text style. This
    // lets one holder class serve headings, intro text and body text.
    R.id.viewType_heading_related_stories -> TextHolder.create(parent, R.style.Text_CapText_Large)
    R.id.viewType_articleSectionTitle -> ArticleSectionTitleViewHolder(parent)
    R.id.viewType_live -> LiveViewHolder(imageProvider, parent)

    R.id.viewType_breaking -> BreakingNewsViewHolder(parent)
    // The regular and social video ids build the same holder with identical arguments. Both
    // branches throw if videoProvider is null.
    R.id.viewType_video -> VideoViewHolder(timeProvider, imageProvider, adProvider, analyticsProvider, videoProvider!!, parent)
    R.id.viewType_video_social -> VideoViewHolder(timeProvider, imageProvider, adProvider, analyticsProvider, videoProvider!!, parent)
    R.id.viewType_story_text -> TextHolder.create(parent, R.style.Text_Text_Large)
    R.id.viewType_intro_text -> TextHolder.create(parent, R.style.Text_Subtitle_Large)
    R.id.viewType_tags -> TagListViewHolder(parent)
    // Heading levels 1 to 5 step the style down from Headline_3XLarge to Subtitle_Small. The
    // accent variant of level 5 differs only by style.
    R.id.viewType_heading_1 -> TextHolder.create(parent, R.style.Text_Headline_3XLarge)
    R.id.viewType_heading_2 -> TextHolder.create(parent, R.style.Text_Headline_Large)
    R.id.viewType_heading_3 -> TextHolder.create(parent, R.style.Text_Headline_Small)
    R.id.viewType_heading_4 -> TextHolder.create(parent, R.style.Text_Subtitle_Medium)
    R.id.viewType_heading_5 -> TextHolder.create(parent, R.style.Text_Subtitle_Small)
    R.id.viewType_heading_5_accent -> TextHolder.create(parent, R.style.Text_Subtitle_Small_Accent)
    R.id.viewType_sectionHeading -> SectionHeadingViewHolder(parent)
    R.id.viewType_sectionFooter -> SectionFooterViewHolder(parent)
    R.id.viewType_inline_error -> InlineErrorViewHolder(parent)

    // Both video list holders take the player owner and the ad provider, and both throw if
    // videoProvider is null. The up-next holder below needs neither.
    R.id.viewType_socialVideos -> SocialVideosViewHolder(imageProvider, analyticsProvider, videoProvider!!, adProvider, parent)
    R.id.viewType_latestVideo -> LatestVideoViewHolder(imageProvider, analyticsProvider, videoProvider!!, adProvider, parent)
    R.id.viewType_video_upNext -> UpNextViewHolder(imageProvider, analyticsProvider, parent)

    R.id.viewType_articleTopper_basic -> TopperImageViewHolder(imageProvider, timeProvider, parent)
    // Of the toppers, only the video and liveblog video variants need the player owner. The
    // gallery topper receives contentProvider even when it is null.
    R.id.viewType_articleTopper_video -> VideoTopperHolder(imageProvider, timeProvider, adProvider, analyticsProvider, videoProvider!!, parent)
    R.id.viewType_articleTopper_gallery -> GalleryTopperViewHolder(imageProvider, timeProvider, contentProvider, analyticsProvider, parent)
    R.id.viewType_liveblogTopper_basic -> LiveblogTopperViewHolder(imageProvider, timeProvider, parent)
    R.id.viewType_liveblogTopper_video -> LiveblogTopperViewHolder3(imageProvider, timeProvider, adProvider, analyticsProvider, videoProvider!!, parent)

    R.id.viewType_bullets -> BulletListViewHolder(parent)
    R.id.viewType_nestedBulletList -> NestedBulletListHolder(parent)
    R.id.viewType_quote -> QuoteViewHolder(parent)
    // Primary and secondary buttons share one holder class, and the style argument alone separates
    // them.
    R.id.viewType_button_primary -> ButtonViewHolder(parent, R.style.Button_Primary)
    R.id.viewType_button_secondary -> ButtonViewHolder(parent, R.style.Button_Secondary)
    // oEmbed and raw HTML content both render through EmbedWebViewHolder.
    R.id.viewType_oEmbed -> EmbedWebViewHolder(parent)
    R.id.viewType_rawHtml -> EmbedWebViewHolder(parent)
    R.id.viewType_delineator -> DelineatorViewHolder(parent)
    R.id.viewType_multiColumnRawHtml -> MultiColumnHtmlHolder(parent)
    R.id.viewType_attribution -> AttributionViewHolder(imageProvider, parent)

    // contentProvider is passed through as nullable, so this holder must cope without a
    // SummaryRepository.
    R.id.viewType_gallery -> GalleryViewHolder(analyticsProvider, contentProvider, imageProvider, parent)

    R.id.viewType_search_header -> SearchHeaderViewHolder(parent)
    R.id.viewType_search_message -> SearchMessageHolder(parent)
    R.id.viewType_search_result -> SearchResultHolder(timeProvider, imageProvider, parent)

    // Passing this factory lets the holder create view holders for its own nested items through
    // the same mapping.
    R.id.viewType_relatedArticles -> RelatedArticlesViewHolder(this, parent)

    // Receives both the nullable content repository and this factory, so the holder can load
    // content and create holders for its child items.
    R.id.viewType_inDepth_home -> InDepthHomeViewHolder(imageProvider, contentProvider, this, parent)
    R.id.viewType_inDepth_item -> InDepthStoryViewHolder(imageProvider, parent)

    R.id.viewType_authorDetails -> AuthorDetailsHolder(imageProvider, parent)

    // The regular ad card uses AdProvider. The Taboola branch below uses the separate
    // TaboolaAdManager together with analytics.
    R.id.viewType_ad -> AdCard(adProvider, imageProvider, parent)

    R.id.viewType_ad_taboola -> TaboolaAdViewHolder(taboolaAdProvider, analyticsProvider, parent)

    R.id.viewType_loading -> LoaderViewHolder(parent)

    R.id.viewType_endWatermark -> EndWatermarkHolder(parent)

    // Ids marked unknown still get a visible row: a large body text holder with the brandAd color
    // as its background. Ids with no branch at all fall to else and return null.
    R.id.viewType_unknown -> {
      val h = TextHolder.create(parent, R.style.Text_Text_Large)
      // The color is looked up through the holder's own view context, so the resource resolves
      // against the parent's theme and configuration.
      h.itemView.setBackgroundColor(ContextCompat.getColor(h.itemView.context, R.color.brandAd))
      h
    }

    else -> null
  }
}
