/*
 * Converts between JSON objects and ArticleTopperItem.ArticleTopperAttribution values for Moshi.
 * fromJson reads seven known keys through two delegate adapters taken from the Moshi instance at
 * construction. It records in a bitmask which keys appeared. If all seven appeared, it calls the
 * constructor directly; otherwise it calls the Kotlin defaults constructor by reflection, so
 * absent parameters take their declared defaults. toJson writes all seven keys in a fixed order,
 * and the reflective constructor is looked up once and cached in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.ZonedDateTime

class ArticleTopperItem_ArticleTopperAttributionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArticleTopperItem.ArticleTopperAttribution>() {
  /**
   * The key order here fixes the indexes that selectName returns (reporter is 0, updatedTime is
   * 6), and these must match the when branches and the mask bit (1 shl index) each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reporter", "reporterId",
      "source", "sourceUrl", "sourceImageUrl", "sourceAlt", "updatedTime")

  /**
   * One String adapter serves all six string keys, both when reading and when writing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "reporter")

  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "updatedTime")

  @Volatile
  private var constructorRef: Constructor<ArticleTopperItem.ArticleTopperAttribution>? = null

  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("ArticleTopperItem.ArticleTopperAttribution")
          .append(')')
    }

  public override fun fromJson(reader: JsonReader): ArticleTopperItem.ArticleTopperAttribution {
    var reporter: String? = null
    var reporterId: String? = null
    var source: String? = null
    var sourceUrl: String? = null
    var sourceImageUrl: String? = null
    var sourceAlt: String? = null
    var updatedTime: ZonedDateTime? = null
    // Starts with every bit set, and each key read clears its bit. A cleared bit therefore means
    // the JSON supplied that parameter, even when its value was null, so an explicit null
    // overrides the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are dropped together with their whole value, however deeply nested.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          reporter = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          reporterId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          sourceUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          sourceImageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          sourceAlt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          updatedTime = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // Clearing bits 0 through 6 from -1 leaves -128, so this holds only when all seven keys
    // appeared. Example: with only reporter and updatedTime present, mask0 is -1 & ~1 & ~0x40 =
    // -66, and the reflective path runs.
    return if (mask0 == -128) {
      // All parameters with defaults were read, invoke directly.
      ArticleTopperItem.ArticleTopperAttribution(
          reporter = reporter,
          reporterId = reporterId,
          source = source,
          sourceUrl = sourceUrl,
          sourceImageUrl = sourceImageUrl,
          sourceAlt = sourceAlt,
          updatedTime = updatedTime
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ArticleTopperItem.ArticleTopperAttribution> =
          this.constructorRef ?:
          ArticleTopperItem.ArticleTopperAttribution::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, ZonedDateTime::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Passing mask0 makes the constructor substitute defaults for each parameter whose bit is
      // still set. The final null fills the marker parameter that identifies the defaults
      // constructor's signature.
      localConstructor.newInstance(
          reporter,
          reporterId,
          source,
          sourceUrl,
          sourceImageUrl,
          sourceAlt,
          updatedTime,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ArticleTopperItem.ArticleTopperAttribution?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reporter")
    nullableStringAdapter.toJson(writer, value_.reporter)
    writer.name("reporterId")
    nullableStringAdapter.toJson(writer, value_.reporterId)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("sourceUrl")
    nullableStringAdapter.toJson(writer, value_.sourceUrl)
    writer.name("sourceImageUrl")
    nullableStringAdapter.toJson(writer, value_.sourceImageUrl)
    writer.name("sourceAlt")
    nullableStringAdapter.toJson(writer, value_.sourceAlt)
    writer.name("updatedTime")
    nullableZonedDateTimeAdapter.toJson(writer, value_.updatedTime)
    writer.endObject()
  }
}
