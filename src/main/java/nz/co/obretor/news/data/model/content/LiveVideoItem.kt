/*
 * Models a live-video content entry read from JSON. The outer item carries an optional id and
 * passes the LiveVideo type tag to ContentItem. The nested Content holds the stream's text, URLs
 * and times, and exposes them through the LiveVideoInfo getters. Every Content property is
 * nullable with a null default, so any subset of keys may be absent.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.LiveVideoInfo
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
class LiveVideoItem(@Json(name = "content") override val content: Content, @Json(name = "id") id: String?) :
    ContentItem<LiveVideoItem.Content>(ContentItem.Type.LiveVideo, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") @get:JvmName("title") val title: String? = null,
        @Json(name = "caption") val caption: String? = null,
        @Json(name = "source") val source: String? = null,
        @Json(name = "imageUrl") @get:JvmName("imageUrl") val imageUrl: String? = null,
        @Json(name = "liveStreamUrl") @get:JvmName("liveStreamUrl") val liveStreamUrl: String? = null,
        @Json(name = "startDateTime") @get:JvmName("start") val start: ZonedDateTime? = null,
        @Json(name = "endDateTime") val endDateTime: ZonedDateTime? = null,
        @Json(name = "dvrEndDateTime") val dvrEnd: ZonedDateTime? = null,
        @Json(name = "imaUrl") @get:JvmName("imaUrl") val imaUrl: String? = null,
        @Json(name = "additional") @get:JvmName("additional") val additional: Additional? = null,
        @Json(name = "liveStreamFinishedImageUrl") @get:JvmName("liveStreamFinishedImageUrl") val liveStreamFinishedImageUrl: String? = null
    ) : LiveVideoInfo {
        /**
         * Prefers the DVR end over the plain end: with dvrEnd 21:00 and endDateTime 20:00 it
         * returns 21:00. Only a null dvrEnd yields endDateTime, which may itself be null.
         */
        override fun getEnd(): ZonedDateTime? = if (dvrEnd == null) endDateTime else dvrEnd

        override fun getTitle(): String? = title
        override fun getImageUrl(): String? = imageUrl
        override fun getLiveStreamUrl(): String? = liveStreamUrl
        override fun getStart(): ZonedDateTime? = start
        override fun getImaUrl(): String? = imaUrl
        override fun getAdditional(): Additional? = additional
        override fun getLiveStreamFinishedImageUrl(): String? = liveStreamFinishedImageUrl
    }
}
