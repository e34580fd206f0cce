package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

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
