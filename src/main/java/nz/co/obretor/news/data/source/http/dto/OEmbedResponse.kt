/*
 * Holds oEmbed response fields, mapping the snake_case keys author_name and provider_url. Every
 * field is optional and defaults to null.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OEmbedResponse(
    @Json(name = "html")
    val html: String? = null,
    @Json(name = "author_name")
    val authorName: String? = null,
    @Json(name = "provider_url")
    val providerUrl: String? = null,
    @Json(name = "width")
    val width: Int? = null
)
