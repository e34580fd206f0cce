package nz.co.obretor.news.data.model

import moshi.Json
import moshi.JsonClass

/**
 * @param queryString search string
 * @param suggestion suggested search string
 */
@JsonClass(generateAdapter = true)
data class SearchConfig(
    @Json(name = "queryString") val queryString: String? = null,
    @Json(name = "suggestion") val suggestion: String? = null,
    @Json(name = "totalResults") val totalResults: Int? = null
)
