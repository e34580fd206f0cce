/*
 * Converts GoogleAnalyticsConfig to and from a JSON object with the keys ga3Enabled and
 * ga4Enabled. Both keys go through one nullable Boolean adapter taken from Moshi. fromJson records
 * which keys appeared in a bit mask. It then calls either the plain constructor or Kotlin's
 * synthetic defaults constructor, which it looks up once and caches. toJson writes both keys in a
 * fixed order.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GoogleAnalyticsConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GoogleAnalyticsConfig>() {
  /**
   * selectName returns the index of the matched name in this list, so this order must match the 0
   * and 1 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ga3Enabled", "ga4Enabled")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ga3Enabled")

  @Volatile
  private var constructorRef: Constructor<GoogleAnalyticsConfig>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GoogleAnalyticsConfig").append(')')
    }

  override fun fromJson(reader: JsonReader): GoogleAnalyticsConfig {
    var result0: GoogleAnalyticsConfig? = null
    // All bits start set, and each key found clears its bit. A key read as JSON null still clears
    // its bit, so the null replaces the default.
    var mask0 = -1
    var ga3Enabled: Boolean? = null
    var ga4Enabled: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ga3Enabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          ga4Enabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
      }
    }
    reader.endObject()
    // -4 means bits 1 and 2 are both cleared. If only ga3Enabled appeared, mask0 is -2 and
    // ga4Enabled takes its declared default.
    result0 = if (mask0 == -4) {
      GoogleAnalyticsConfig(
        ga3Enabled = ga3Enabled,
        ga4Enabled = ga4Enabled
      )
    } else {
      val localConstructor = this.constructorRef
          ?: GoogleAnalyticsConfig::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      localConstructor.newInstance(
        ga3Enabled,
        ga4Enabled,
        mask0,
        null
      )
    }
    return result0
  }

  override fun toJson(writer: JsonWriter, value_: GoogleAnalyticsConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ga3Enabled")
    nullableBooleanAdapter.toJson(writer, value_.ga3Enabled)
    writer.name("ga4Enabled")
    nullableBooleanAdapter.toJson(writer, value_.ga4Enabled)
    writer.endObject()
  }
}
