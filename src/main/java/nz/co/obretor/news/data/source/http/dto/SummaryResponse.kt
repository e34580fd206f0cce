/*
 * Holds the decoded summary payload: sections, breaking news, live schedule, popups, analytics
 * config, notification topics and shortcuts. Every field may be null, and all but the raw sections
 * list default to null when the key is absent. Callers read sections through a derived list that
 * drops SectionInfo.Unknown entries.
 */
package nz.co.obretor.news.data.source.http.dto

import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.GoogleAnalyticsConfig
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.model.NotificationTopic
import nz.co.obretor.news.data.model.PopupMessage
import nz.co.obretor.news.data.model.SectionInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SummaryResponse(
    @Json(name = "sections") val _sections: List<SectionInfo>?,
    @Json(name = "breaking") val breakingNews: BreakingNews? = null,
    @Json(name = "liveSchedule") val liveSchedule: List<LiveSchedule>? = null,
    @Json(name = "popups") val popupMessages: List<PopupMessage>? = null,
    @Json(name = "analyticsConfig") val analyticsConfig: GoogleAnalyticsConfig? = null,
    @Json(name = "notificationTopics") val notificationTopics: List<NotificationTopic>? = null,
    @Json(name = "shortcuts") val shortcuts: List<SectionInfo.Section>? = null
){
    /**
     * This is computed once, on first read, with no locking. A null raw list gives an empty list,
     * and [A, Unknown, B] gives [A, B]. Being a body property, it is left out of equals, copy and
     * serialization.
     */
    val sections: List<SectionInfo> by lazy(LazyThreadSafetyMode.NONE) { (_sections ?: emptyList()).filter { it != SectionInfo.Unknown } }
}
