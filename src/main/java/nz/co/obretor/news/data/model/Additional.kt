/*
 * Holds optional JSON settings: ad keys, analytics configs under "analytics" and "analyticsGa4",
 * search config and a location, each null unless its key supplies a value.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Additional(
    @Json(name = "adKeys")
    val adKeys: Map<String, String>? = null,

    @Json(name = "analytics")
    val legacyAnalyticsConfig: AnalyticsConfig? = null,

    @Json(name = "analyticsGa4")
    val analyticsConfig: AnalyticsConfig? = null,

    @Json(name = "search")
    val searchConfig: SearchConfig? = null,

    @Json(name = "fromLocation")
    val fromLocation: FromLocation? = null
)
