/*
 * Converts between JSON objects and AttributionItem.Content values for Moshi. fromJson reads the
 * seven known keys in any order and skips unknown ones. It records in a bit mask which keys were
 * seen. If all seven appeared it calls the constructor directly; otherwise it calls the defaults
 * constructor found by reflection and passes the mask so absent parameters take their declared
 * defaults. toJson writes the same seven keys back in a fixed order, and the order of options must
 * stay aligned with the when branches and the mask bits.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

public class AttributionItem_ContentJsonAdapter(moshi: Moshi) :
    JsonAdapter<AttributionItem.Content>() {
  /**
   * Each key's position in this list is the index selectName returns, so reordering it means
   * changing the when branches and the mask bits together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("reporter", "reporterId", "source",
      "sourceUrl", "sourceImageUrl", "sourceAlt", "updatedTime")

  /**
   * One adapter instance is shared by all six string keys, for both reading and writing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "reporter")

  /**
   * Typed by ZonedDateTime, so the decoding of "updatedTime" depends on whatever adapter the Moshi instance
   * has registered for that class.
   */
  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "updatedTime")

  /**
   * Holds the constructor after the first reflective lookup, so later objects with missing keys
   * skip getDeclaredConstructor; concurrent first calls may each look it up and store the same
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AttributionItem.Content>? = null

  public override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(").append("AttributionItem.Content").append(')')
  }

  public override fun fromJson(reader: JsonReader): AttributionItem.Content? {
    var reporter: String? = null
    var reporterId: String? = null
    var source: String? = null
    var sourceUrl: String? = null
    var sourceImageUrl: String? = null
    var sourceAlt: String? = null
    var updatedTime: ZonedDateTime? = null

    // Starts with every bit set, and bit i is cleared when key i is read, so a bit still set marks
    // a parameter to default. Example: reading only reporter and updatedTime clears bits 0 and 6,
    // leaving 0xffffffbe.
    var localMask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed name first, then value, which leaves the reader at the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null still clears the bit, so null is passed instead of the default;
          // a repeated key overwrites the earlier value.
          reporter = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffe.toInt()
        }
        1 -> {
          reporterId = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffd.toInt()
        }
        2 -> {
          source = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffb.toInt()
        }
        3 -> {
          sourceUrl = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffff7.toInt()
        }
        4 -> {
          sourceImageUrl = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffffef.toInt()
        }
        5 -> {
          sourceAlt = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffffdf.toInt()
        }
        6 -> {
          updatedTime = nullableZonedDateTimeAdapter.fromJson(reader)
          localMask = localMask and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means the low seven bits are all cleared, so every key was present; the
    // 0xffffffbe example fails this test and takes the reflective path.
    return if (localMask == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      AttributionItem.Content(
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
      val localConstructor = this.constructorRef ?: AttributionItem.Content::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, ZonedDateTime::class.java, Int::class.javaPrimitiveType!!,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // localMask tells the constructor which arguments to replace with defaults, and the trailing
      // null fills the marker parameter.
      localConstructor.newInstance(
          reporter,
          reporterId,
          source,
          sourceUrl,
          sourceImageUrl,
          sourceAlt,
          updatedTime,
          localMask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: AttributionItem.Content?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in this fixed order whatever the input order was; whether keys with null
    // values appear depends on the writer's serializeNulls setting.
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
