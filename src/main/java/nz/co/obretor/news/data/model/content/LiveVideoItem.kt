package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.LiveVideoInfo
import org.threeten.bp.ZonedDateTime

/**
 * Moshi generates LiveVideoItemJsonAdapter from this; "content" is required, "id" may be absent or
 * null.
 */
@JsonClass(generateAdapter = true)
class LiveVideoItem(@Json(name = "content") override val content: Content, @Json(name = "id") id: String?) :
    ContentItem<LiveVideoItem.Content>(ContentItem.Type.LiveVideo, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") override val title: String? = null,
        @Json(name = "caption") val caption: String? = null,
        @Json(name = "source") val source: String? = null,
        @Json(name = "imageUrl") override val imageUrl: String? = null,
        @Json(name = "liveStreamUrl") override val liveStreamUrl: String? = null,
        @Json(name = "startDateTime") override val start: ZonedDateTime? = null,
        @Json(name = "endDateTime") val endDateTime: ZonedDateTime? = null,
        @Json(name = "dvrEndDateTime") val dvrEnd: ZonedDateTime? = null,
        @Json(name = "imaUrl") override val imaUrl: String? = null,
        @Json(name = "additional") override val additional: Additional? = null,
        @Json(name = "liveStreamFinishedImageUrl") override val liveStreamFinishedImageUrl: String? = null
    ) : LiveVideoInfo {
        /**
         * Prefers the DVR end when present, so a stream still replayable after its live end
         * reports the later DVR time; with no dvrEndDateTime it falls back to endDateTime, and
         * both may be null.
         */
        override val end: ZonedDateTime?
            get() = if (dvrEnd == null) endDateTime else dvrEnd
    }
}
