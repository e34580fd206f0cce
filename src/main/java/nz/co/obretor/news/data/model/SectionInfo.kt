/*
 * Models one node of a section navigation tree read from JSON: a section that can nest further
 * nodes, a link, a story reference, or an unknown placeholder. Every field may be absent except a
 * link's url and a story's storyId.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
sealed interface SectionInfo {

    @JsonClass(generateAdapter = true)
    data class Section(
        @Json(name = "sectionId") val id: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "isHome") val isHome: Boolean? = null,
        @Json(name = "isLatest") val isLatest: Boolean? = null,
        @Json(name = "subSection") val subSections: List<SectionInfo>? = null,
        @Json(name = "additional") val additional: Additional? = null,
    ) : SectionInfo

    @JsonClass(generateAdapter = true)
    data class Link(
        @Json(name = "url") val url: String,
        @Json(name = "title") val title: String? = null,
        @Json(name = "altTitle") val altTitle: String? = null,
        @Json(name = "additional") val additional: Additional? = null,
    ) : SectionInfo

    @JsonClass(generateAdapter = true)
    data class Story(
        @Json(name = "storyId") val storyId: String,
        @Json(name = "title") val title: String? = null,
        @Json(name = "altTitle") val altTitle: String? = null,
        @Json(name = "additional") val additional: Additional? = null,
    ) : SectionInfo

    /**
     * Stands for any node whose type label matches no registered subtype, and it carries no
     * fields.
     */
    object Unknown : SectionInfo
}
