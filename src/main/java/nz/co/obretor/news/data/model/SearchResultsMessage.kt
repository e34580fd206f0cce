/*
 * Holds one optional message string, mapped from the JSON key message.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResultsMessage(
    @Json(name = "message") val message: String? = null
)
