/*
 * Request body holding one required token, serialized under the key firebaseToken.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationTokenRequest(
    @Json(name = "firebaseToken")
    val firebaseToken: String
)
