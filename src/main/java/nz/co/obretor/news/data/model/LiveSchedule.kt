package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * A generated adapter handles this class. Every property is nullable with a null default, so any
 * key can be missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class LiveSchedule(
    @Json(name = "title")
    override val title: String? = null,
    @Json(name = "imageUrl")
    override val imageUrl: String? = null,
    @Json(name = "liveStreamUrl")
    override val liveStreamUrl: String? = null,
    @Json(name = "imaUrl")
    override val imaUrl: String? = null,
    @Json(name = "startDateTime")
    override val start: ZonedDateTime? = null,
    @Json(name = "endDateTime")
    override val end: ZonedDateTime? = null,
    @Json(name = "additional")
    override val additional: Additional? = null,
    @Json(name = "liveStreamFinishedImageUrl")
    override val liveStreamFinishedImageUrl: String? = null,
) : LiveVideoInfo
