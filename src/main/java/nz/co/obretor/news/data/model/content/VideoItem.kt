/*
 * Models a video entry in the content feed that Moshi reads from JSON. VideoItem pairs an optional
 * id with a required Content payload and passes Type.Video to ContentItem. Content holds the
 * caption, media and display fields, plus two nested Brightcove objects, BrightcoveProperties and
 * BrightcoveMetadata, which are parsed as separate JSON objects. Content.tags works out the badges
 * shown for the video from Content's own fields.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional

/**
 * Both constructor values come from JSON, but only content is required; id may be absent or null.
 */
@JsonClass(generateAdapter = true)
class VideoItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?,
) : ContentItem<VideoItem.Content>(type = Type.Video, id = id) {

    /**
     * Every field has a default, so a missing key gives null, or false for isVertical, instead of
     * failing the parse.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "caption")
        val caption: String? = null,
        @Json(name = "source")
        val source: String? = null,
        @Json(name = "length")
        val length: String? = null,
        @Json(name = "image")
        val imageUrl: String? = null,
        @Json(name = "vertical")
        val isVertical: Boolean = false,
        @Json(name = "bcProperties")
        val video: BrightcoveProperties? = null,
        @Json(name = "imaUrl")
        val imaUrl: String? = null,
        @Json(name = "additional")
        val additional: Additional? = null,
        @Json(name = "bcPayload")
        val videoMetadata: BrightcoveMetadata? = null,
        @Json(name = "description")
        val description: String? = null,
        @Json(name = "badges")
        val badges: List<Badge>? = null
    ) {
        // Without explicit badges, builds bordered badges from the "social/" tags of the Brightcove metadata
        val tags by lazy(LazyThreadSafetyMode.NONE) {
            // A non-null badges list wins even when it is empty. Only when badges is null are the
            // metadata tags used, and only those starting with "social/" in any letter case. From
            // each of those, the segment after the first slash is kept, so "Social/sport/live"
            // gives the badge text "sport".
            badges
                ?: (videoMetadata?._tags ?: emptyList())
                    .filter { it.startsWith("social/", ignoreCase = true) }
                    .mapNotNull { it.split("/").drop(1).firstOrNull() }.map {
                        // Every derived badge uses one colour value for both themes and for both
                        // badge and text.
                        Badge(
                            badgeStyle = BadgeStyle.BORDER,
                            text = it,
                            lightBadgeColour = "#212226",
                            darkBadgeColour = "#212226",
                            lightTextColour = "#212226",
                            darkTextColour = "#212226"
                        )
                    }
        }
    }

    /**
     * This is the parsed Brightcove payload. Its JSON key "tags" maps to _tags, which Content.tags
     * reads.
     */
    @JsonClass(generateAdapter = true)
    data class BrightcoveMetadata(
        @Json(name = "description")
        val description: String? = null,
        @Json(name = "tags")
        val _tags: List<String>? = null,
        @Json(name = "duration")
        val duration: Long? = null
    )

    /**
     * These are the account, video id and policy key strings from the "bcProperties" object, and
     * all of them are optional.
     */
    @JsonClass(generateAdapter = true)
    data class BrightcoveProperties(
        @Json(name = "brightcoveAccount")
        val brightcoveAccount: String? = null,
        @Json(name = "brightcoveVideoId")
        val brightcoveVideoId: String? = null,
        @Json(name = "policyKey")
        val policyKey: String? = null
    )
}
