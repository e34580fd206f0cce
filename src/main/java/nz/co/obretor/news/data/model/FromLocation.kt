/*
 * Holds a location's id and name from JSON keys "id" and "name", both optional.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FromLocation(
    @Json(name = "id")
    val locationId: String? = null,
    @Json(name = "name")
    val locationName: String? = null,
)
