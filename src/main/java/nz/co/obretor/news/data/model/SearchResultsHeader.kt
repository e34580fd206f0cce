package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @param query search string
 * @param results number of search results
 */
@JsonClass(generateAdapter = true)
data class SearchResultsHeader(
    @Json(name = "query") val query: String? = null,
    @Json(name = "results") val results: Int? = null
)
