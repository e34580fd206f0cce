/*
 * Converts LiveSchedule to and from a JSON object with eight optional keys, skipping any other
 * keys on read. Strings, the two ZonedDateTime values and Additional each share one nullable
 * adapter from Moshi. fromJson clears one mask bit per key found. When all eight keys are present
 * it uses the plain constructor. Otherwise it passes the mask to the reflectively found defaults
 * constructor, so the absent fields keep their declared defaults. toJson always writes all eight
 * keys in the order of the options list.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

class LiveScheduleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LiveSchedule>() {
  /**
   * The position of each name is the index selectName returns, matching the when branches 0 to 7
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "imageUrl", "liveStreamUrl", "imaUrl",
      "startDateTime", "endDateTime", "additional", "liveStreamFinishedImageUrl")

  /**
   * One adapter serves the five String fields. The name passed in is only used in error messages.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(ZonedDateTime::class.java, emptySet(), "start")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> = moshi.adapter(Additional::class.java, emptySet(), "additional")

  @Volatile
  private var constructorRef: Constructor<LiveSchedule>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LiveSchedule").append(')')
    }

  override fun fromJson(reader: JsonReader): LiveSchedule {
    var result0: LiveSchedule? = null
    // Bit n (values 1 to 0x80) stands for option n and is cleared when that key is read, even if
    // its value is JSON null.
    var mask0 = -1
    var title: String? = null
    var imageUrl: String? = null
    var liveStreamUrl: String? = null
    var imaUrl: String? = null
    var start: ZonedDateTime? = null
    var end: ZonedDateTime? = null
    var additional: Additional? = null
    var liveStreamFinishedImageUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          imageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          liveStreamUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          imaUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          start = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          end = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          additional = nullableAdditionalAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          liveStreamFinishedImageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
      }
    }
    reader.endObject()
    // -256 means the low eight bits are all cleared, so every key was present. With only title and
    // startDateTime, mask0 is -1 & ~1 & ~0x10 = -18, and this takes the else branch.
    result0 = if (mask0 == -256) {
      LiveSchedule(
        title = title,
        imageUrl = imageUrl,
        liveStreamUrl = liveStreamUrl,
        imaUrl = imaUrl,
        start = start,
        end = end,
        additional = additional,
        liveStreamFinishedImageUrl = liveStreamFinishedImageUrl
      )
    } else {
      // The parameter types must list the eight properties in declaration order, followed by the
      // int mask and the marker type.
      val localConstructor = this.constructorRef
          ?: LiveSchedule::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, ZonedDateTime::class.java, ZonedDateTime::class.java, Additional::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // Set mask bits tell the constructor which arguments to replace with defaults. The marker
      // argument is passed as null.
      localConstructor.newInstance(
        title,
        imageUrl,
        liveStreamUrl,
        imaUrl,
        start,
        end,
        additional,
        liveStreamFinishedImageUrl,
        mask0,
        null
      )
    }
    return result0
  }

  override fun toJson(writer: JsonWriter, value_: LiveSchedule?) {
    // This adapter refuses null; callers wrap it in nullSafe() to write a null LiveSchedule.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("imageUrl")
    nullableStringAdapter.toJson(writer, value_.imageUrl)
    writer.name("liveStreamUrl")
    nullableStringAdapter.toJson(writer, value_.liveStreamUrl)
    writer.name("imaUrl")
    nullableStringAdapter.toJson(writer, value_.imaUrl)
    // start and end are written under startDateTime and endDateTime, mirroring the names fromJson
    // reads.
    writer.name("startDateTime")
    nullableZonedDateTimeAdapter.toJson(writer, value_.start)
    writer.name("endDateTime")
    nullableZonedDateTimeAdapter.toJson(writer, value_.end)
    writer.name("additional")
    nullableAdditionalAdapter.toJson(writer, value_.additional)
    writer.name("liveStreamFinishedImageUrl")
    nullableStringAdapter.toJson(writer, value_.liveStreamFinishedImageUrl)
    writer.endObject()
  }
}
