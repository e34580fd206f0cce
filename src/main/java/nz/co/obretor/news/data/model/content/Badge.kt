package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A content badge
 * @param badgeStyle the style of badge, refer to [BadgeStyle]
 * @param linkUrl the navigation Url
 */
@JsonClass(generateAdapter = true)
data class Badge(
    @Json(name = "style")
    val badgeStyle: BadgeStyle? = BadgeStyle.TEXT,
    @Json(name = "text")
    val text: String? = null,
    @Json(name = "icon")
    val icon: String? = null,
    @Json(name = "lightTextColour")
    val lightTextColour: String? = null,
    @Json(name = "darkTextColour")
    val darkTextColour: String? = null,
    @Json(name = "lightBadgeColour")
    val lightBadgeColour: String? = null,
    @Json(name = "darkBadgeColour")
    val darkBadgeColour: String? = null,
    @Json(name = "linkUrl")
    val linkUrl: String? = null
)
