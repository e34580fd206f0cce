package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json

/**
 * The "style" of a [Badge]; Moshi's enum adapter reads these names, and an unknown value fails the read.
 */
enum class BadgeStyle {
    @Json(name = "text") TEXT,
    @Json(name = "solid") SOLID,
    @Json(name = "border") BORDER,
    @Json(name = "pulsing") PULSING,
}
