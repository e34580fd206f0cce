/*
 * Defines the common base for content blocks: each subclass fixes its Type, chooses the shape of
 * its content and stores an optional id. The Type enum ties each wire type string to the subclass
 * meant to hold that block. Unknown is paired with UnknownItem, which keeps only the raw type
 * string and id. Subclasses such as DelineatorItem and HeadingItem pass their own Type constant up
 * through this constructor.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.source.http.dto.GalleryItem

/**
 * C is the payload type a subclass exposes as content; UnknownItem uses Unit because it carries no
 * payload.
 */
abstract class ContentItem<C>(
    @Json(name = JSON_FIELD_TYPE) val type: Type,
    @Json(name = JSON_FIELD_TYPE) val id: String?,
) {

    /**
     * Key names of a content object, used by the Json annotations in this class and in
     * UnknownItem.
     */
    companion object {
        const val JSON_FIELD_ID = "id"
        const val JSON_FIELD_TYPE = "type"
        const val JSON_FIELD_CONTENT = "content"
    }

    /**
     * Each entry's Json name is the string its type field carries on the wire, and clazz names the
     * subclass for that block. Several entries share a class: StringItem serves intro-text and
     * story-text, and StoryItem serves seven story kinds. So the class alone does not tell which
     * type was sent; the type value does.
     */
    @JsonClass(generateAdapter = false)
    enum class Type(val clazz: Class<out ContentItem<*>>) {
        @Json(name = "article-section-title") ArticleSectionTitle(ArticleSectionTitleItem::class.java),
        @Json(name = "ads-block") AdBlock(AdItem::class.java),
        @Json(name = "taboola-ads-block") TaboolaAdBlock(TaboolaAdItem::class.java),
        @Json(name = "attribution-item") Attribution(AttributionItem::class.java),
        @Json(name = "bullet-list") BulletList(BulletListItem::class.java),
        @Json(name = "nested-bullet-list") NestedBulletList(NestedBulletListItem::class.java),
        @Json(name = "button") Button(ButtonItem::class.java),
        @Json(name = "header") Header(HeadingItem::class.java),
        @Json(name = "image") Image(ImageItem::class.java),
        @Json(name = "intro-text") IntroText(StringItem::class.java),
        @Json(name = "live-video") LiveVideo(LiveVideoItem::class.java),
        @Json(name = "oembed-response") OEmbedResponse(OEmbedItem::class.java),
        @Json(name = "quote") Quote(QuoteItem::class.java),
        @Json(name = "related-article-block") RelatedArticles(RelatedArticlesTile::class.java),
        @Json(name = "section-footer") SectionFooter(SectionFooterItem::class.java),
        @Json(name = "section-title") SectionTitle(SectionTitleItem::class.java),
        @Json(name = "story-text") StoryText(StringItem::class.java),
        @Json(name = "hero-story") StoryHero(StoryItem::class.java),
        @Json(name = "lead-story") StoryLead(StoryItem::class.java),
        @Json(name = "normal-story") StoryNormal(StoryItem::class.java),
        @Json(name = "popular-story") StoryPopular(StoryItem::class.java),
        @Json(name = "latest-story") StoryLatest(StoryItem::class.java),
        @Json(name = "life-stories") LifeStories(StoryItem::class.java),
        @Json(name = "story-carousel") InDepthStories(InDepthStoriesItem::class.java),
        @Json(name = "carousel-story") StoryInDepth(StoryItem::class.java),
        @Json(name = "section-topper") CategoryTopStories(CategoryTopStoriesItem::class.java),
        @Json(name = "tags") Tags(TagListItem::class.java),
        @Json(name = "video") Video(VideoItem::class.java),
        @Json(name = "gallery") Gallery(GalleryItem::class.java),
        @Json(name = "raw-html") RawHtml(RawHtmlItem::class.java),
        @Json(name = "multi-column-raw-html") MultiColumnRawHtml(MultiColumnRawHtmlItem::class.java),
        @Json(name = "latest-video") LatestVideo(LatestVideoItem::class.java),
        @Json(name = "social-video") SocialVideo(SocialVideoItem::class.java),
        @Json(name = "article-topper") ArticleTopper(ArticleTopperItem::class.java),
        @Json(name = "liveblog-article-topper") LiveBlogArticleTopper(LiveblogArticleTopperItem::class.java),
        @Json(name = "delineator") Delineator(DelineatorItem::class.java),
        @Json(name = "hero-story-group-local") HeroStoriesGroup(HeroStoriesGroupItem::class.java),
        @Json(name = "reporter-topper") ReporterTopper(ReporterTopperItem::class.java),
        @Json(name = "search-result-reporter") SearchResultReporter(SearchResultReporterItem::class.java),
        @Json(name = "search-result-section") SearchResultSection(SearchResultSectionItem::class.java),
        @Json(name = "search-result-story") SearchResultStory(SearchResultStoryItem::class.java),

        /**
         * Unknown carries no Json name, and its class UnknownItem keeps the raw type string
         * instead of a typed payload.
         */
        Unknown(UnknownItem::class.java),
        ;
    }

    /**
     * Each subclass supplies its payload here; toString below and the JSON writers read it.
     */
    abstract val content: C

    /**
     * Example: a DelineatorItem whose content title is News prints as "Delineator
     * Content(title=News)", since Content is a data class.
     */
    override fun toString(): String = "$type $content"

    /**
     * Keeps the type string as plain text in rawType, while the Type passed up is always Unknown;
     * content is Unit, so no payload is read.
     */
    @JsonClass(generateAdapter = true)
    class UnknownItem(
        @Json(name = JSON_FIELD_TYPE) val rawType: String,
        @Json(name = JSON_FIELD_ID) id: String?,
    ) : ContentItem<Unit>(Type.Unknown, id) {

        override val content: Unit = Unit

        /**
         * Overrides the base format so the raw type string shows instead of the enum constant
         * followed by Unit.
         */
        override fun toString(): String {
            return "Unknown section item type \"$rawType\""
        }
    }
}
