/*
 * Models a timed text message read from JSON: an id, a text, and start and end times as
 * ZonedDateTime values, all optional.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class PopupMessage(
    @Json(name = "id")
    val messageId: String? = null,
    @Json(name = "startDateTime")
    val startDateTime: ZonedDateTime? = null,
    @Json(name = "endDateTime")
    val endDateTime: ZonedDateTime? = null,
    @Json(name = "text")
    val text: String? = null
)
