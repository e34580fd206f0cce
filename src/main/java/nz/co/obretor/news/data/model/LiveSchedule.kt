/*
 * Holds one live stream schedule entry parsed from JSON and exposes it through the LiveVideoInfo
 * interface. Moshi codegen builds its adapter, and every field defaults to null when absent. Each
 * property getter is renamed with @get:JvmName, so its JVM name does not clash with the explicit
 * getX overrides required by LiveVideoInfo.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * generateAdapter = true makes Moshi use the generated LiveScheduleJsonAdapter. Note that the JSON
 * keys startDateTime and endDateTime map to start and end.
 */
@JsonClass(generateAdapter = true)
data class LiveSchedule(
    @Json(name = "title")
    @get:JvmName("title") val title: String? = null,
    @Json(name = "imageUrl")
    @get:JvmName("imageUrl") val imageUrl: String? = null,
    @Json(name = "liveStreamUrl")
    @get:JvmName("liveStreamUrl") val liveStreamUrl: String? = null,
    @Json(name = "imaUrl")
    @get:JvmName("imaUrl") val imaUrl: String? = null,
    @Json(name = "startDateTime")
    @get:JvmName("start") val start: ZonedDateTime? = null,
    @Json(name = "endDateTime")
    @get:JvmName("end") val end: ZonedDateTime? = null,
    @Json(name = "additional")
    @get:JvmName("additional") val additional: Additional? = null,
    @Json(name = "liveStreamFinishedImageUrl")
    @get:JvmName("liveStreamFinishedImageUrl") val liveStreamFinishedImageUrl: String? = null,
) : LiveVideoInfo {
    /**
     * Each override returns the stored property unchanged.
     */
    override fun getTitle(): String? = title
    override fun getImageUrl(): String? = imageUrl
    override fun getLiveStreamUrl(): String? = liveStreamUrl
    override fun getImaUrl(): String? = imaUrl
    override fun getStart(): ZonedDateTime? = start
    override fun getEnd(): ZonedDateTime? = end
    override fun getAdditional(): Additional? = additional
    override fun getLiveStreamFinishedImageUrl(): String? = liveStreamFinishedImageUrl
}
