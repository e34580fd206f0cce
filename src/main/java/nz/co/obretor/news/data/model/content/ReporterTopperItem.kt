/*
 * Content item for a reporter header, tagged ReporterTopper. It holds section information,
 * reporter details and a list of stories. Its nested types use JSON names that differ from some of
 * their Kotlin property names.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReporterTopperItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?
) : ContentItem<ReporterTopperItem.Content>(ContentItem.Type.ReporterTopper, id) {

    /**
     * Every property has a default, so missing keys become null, or an empty list for stories. The
     * JSON key "contents" maps to stories.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "sectionId")
        val sectionId: String? = null,
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "theme")
        val theme: String? = null,
        @Json(name = "reporterDetails")
        val reporterDetails: ReporterDetails? = null,
        @Json(name = "contents")
        val stories: List<StoryItem> = emptyList()
    )

    /**
     * Several JSON keys map to differently named properties. For example, "authorName" maps to
     * title, "image" maps to imageUrl, and "xHandle" maps to xTwitter. All properties default to
     * null.
     */
    @JsonClass(generateAdapter = true)
    data class ReporterDetails(
        @Json(name = "authorName")
        val title: String? = null,
        @Json(name = "image")
        val imageUrl: String? = null,
        @Json(name = "role")
        val role: String? = null,
        @Json(name = "shortBio")
        val shortBio: String? = null,
        @Json(name = "fullBio")
        val fullBio: String? = null,
        @Json(name = "honoursAndAwards")
        val honorsAwards: List<String>? = null,
        @Json(name = "email")
        val email: String? = null,
        @Json(name = "xHandle")
        val xTwitter: String? = null,
        @Json(name = "facebookHandle")
        val facebook: String? = null,
        @Json(name = "linkedInHandle")
        val linkedin: String? = null
    )
}
