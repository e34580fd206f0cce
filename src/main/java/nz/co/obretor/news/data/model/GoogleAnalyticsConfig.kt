/*
 * Holds the flags ga3Enabled and ga4Enabled, each nullable and defaulting to true when omitted.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoogleAnalyticsConfig(
    @Json(name = "ga3Enabled")
    val ga3Enabled: Boolean? = true,
    @Json(name = "ga4Enabled")
    val ga4Enabled: Boolean? = true,
)
