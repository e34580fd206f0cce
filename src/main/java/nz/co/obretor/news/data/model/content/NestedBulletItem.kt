/*
 * Holds one bullet entry; every field is nullable. A missing level becomes 1, while an explicit
 * null is kept as null.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NestedBulletItem (
    @Json(name = "isOrdered") val isOrdered : Boolean? = null,
    @Json(name = "marker") val marker : String? = null,
    @Json(name = "text") val text : String? = null,
    @Json(name = "level") val level : Int? = 1,
)
