/*
 * Maps JSON objects to Badge values and back for Moshi, and the JSON key "style" feeds the
 * badgeStyle property. fromJson reads up to eight keys, skips unknown ones, and clears one bit of
 * a mask for each key it reads. If all eight were present it builds Badge directly; otherwise it
 * reflectively calls Badge's defaults constructor with the mask, so absent fields take their
 * declared defaults. toJson writes all eight keys in a fixed order, and the order of options must
 * stay aligned with the when branches and the mask bits.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BadgeJsonAdapter(moshi: Moshi) : JsonAdapter<Badge>() {
  /**
   * A key's position here is the index selectName returns, so branch 0 is "style" and branch 7 is
   * "linkUrl".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("style", "text", "icon",
      "lightTextColour", "darkTextColour", "lightBadgeColour", "darkBadgeColour", "linkUrl")

  /**
   * Decoding of BadgeStyle is delegated to whatever adapter the Moshi instance supplies for that
   * type.
   */
  private val nullableBadgeStyleAdapter: JsonAdapter<BadgeStyle?> =
      moshi.adapter(BadgeStyle::class.java, emptySet(), "badgeStyle")

  /**
   * Shared by all seven string properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * Holds the defaults constructor after its first lookup, so later calls avoid the reflective
   * search.
   */
  @Volatile
  private var constructorRef: Constructor<Badge>? = null

  public override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Badge").append(')')
  }

  public override fun fromJson(reader: JsonReader): Badge? {
    var badgeStyle: BadgeStyle? = null
    var text: String? = null
    var icon: String? = null
    var lightTextColour: String? = null
    var darkTextColour: String? = null
    var lightBadgeColour: String? = null
    var darkBadgeColour: String? = null
    var linkUrl: String? = null

    // Bit i stays set while key i is absent. Eight keys use bits 0 to 7, so a complete object
    // leaves 0xffffff00.
    var localMask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // The bit is cleared even for JSON null. So {"style": null} yields badgeStyle null,
          // while omitting "style" yields the declared default BadgeStyle.TEXT.
          badgeStyle = nullableBadgeStyleAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffe.toInt()
        }
        1 -> {
          text = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffd.toInt()
        }
        2 -> {
          icon = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffffb.toInt()
        }
        3 -> {
          lightTextColour = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xfffffff7.toInt()
        }
        4 -> {
          darkTextColour = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffffef.toInt()
        }
        5 -> {
          lightBadgeColour = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffffdf.toInt()
        }
        6 -> {
          darkBadgeColour = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffffbf.toInt()
        }
        7 -> {
          linkUrl = nullableStringAdapter.fromJson(reader)
          localMask = localMask and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // Example: an object with only "text" clears bit 1, giving 0xfffffffd, which fails this test.
    // The reflective call then passes that mask, so badgeStyle becomes BadgeStyle.TEXT and the
    // other absent strings become null.
    return if (localMask == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      Badge(
          badgeStyle = badgeStyle,
          text = text,
          icon = icon,
          lightTextColour = lightTextColour,
          darkTextColour = darkTextColour,
          lightBadgeColour = lightBadgeColour,
          darkBadgeColour = darkBadgeColour,
          linkUrl = linkUrl
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: Badge::class.java.getDeclaredConstructor(
          BadgeStyle::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Argument order must match the getDeclaredConstructor parameter list: the eight properties,
      // then the mask, then null for the marker.
      localConstructor.newInstance(
          badgeStyle,
          text,
          icon,
          lightTextColour,
          darkTextColour,
          lightBadgeColour,
          darkBadgeColour,
          linkUrl,
          localMask,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Badge?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // badgeStyle is written back under "style", the same name fromJson reads, so a round trip
    // keeps the key.
    writer.name("style")
    nullableBadgeStyleAdapter.toJson(writer, value_.badgeStyle)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("lightTextColour")
    nullableStringAdapter.toJson(writer, value_.lightTextColour)
    writer.name("darkTextColour")
    nullableStringAdapter.toJson(writer, value_.darkTextColour)
    writer.name("lightBadgeColour")
    nullableStringAdapter.toJson(writer, value_.lightBadgeColour)
    writer.name("darkBadgeColour")
    nullableStringAdapter.toJson(writer, value_.darkBadgeColour)
    writer.name("linkUrl")
    nullableStringAdapter.toJson(writer, value_.linkUrl)
    writer.endObject()
  }
}
