package nz.co.obretor.news.data.model

import o2.Json
import o2.JsonClass

import z7.ZonedDateTime

/**
 * Every property defaults to null, so a message missing from the JSON yields all-null fields.
 */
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
