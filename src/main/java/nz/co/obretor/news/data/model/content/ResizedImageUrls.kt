/*
 * Holds up to three optional image URLs keyed in JSON by aspect ratio, each null when its key is
 * absent.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResizedImageUrls(
    @Json(name = "16:9") val landscape16by9: String? = null,
    @Json(name = "4:3") val landscape4by3: String? = null,
    @Json(name = "1:1") val square: String? = null
)
