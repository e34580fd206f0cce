/*
 * Models an event whose name is read from the JSON key postponedAnalytics, with optional label and
 * category and a string map that defaults to empty.
 */
package nz.co.obretor.news.data.model

import java.util.HashMap

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PostponedAnalyticsEvent(
    @Json(name = "postponedAnalytics")
    val eventName: String? = null,
    @Json(name = "label")
    val label: String? = null,
    @Json(name = "category")
    val category: String? = null,
    @Json(name = "additional")
    val additional: HashMap<String, String> = HashMap()
)
