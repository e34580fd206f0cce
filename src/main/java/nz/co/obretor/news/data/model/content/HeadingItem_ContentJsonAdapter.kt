/*
 * Converts HeadingItem.Content to and from a JSON object whose "title" key fills the text property
 * and whose "level" key fills level. The constructor builds the string and integer adapters once.
 * fromJson records in a bitmask which keys appeared, then calls either the plain constructor or a
 * reflective default-argument constructor that is cached in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HeadingItem_ContentJsonAdapter : JsonAdapter<HeadingItem.Content> {
  @Volatile
  private var constructorRef: Constructor<HeadingItem.Content>? = null

  private val options: Options

  private val nullableStringAdapter: JsonAdapter<String?>

  private val nullableIntAdapter: JsonAdapter<Int?>

  public constructor(moshi: Moshi) {
    val options = Options.of(
        "title",
        "level"
    )
    this.options = options
    val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "text"
    )
    this.nullableStringAdapter = nullableStringAdapter
    val nullableIntAdapter = moshi.adapter<Int?>(
        Int::class.javaObjectType,
        emptySet(),
        "level"
    )
    this.nullableIntAdapter = nullableIntAdapter
  }

  public override fun toString(): String {
    // 41 is the exact length: 21 characters for the prefix, 19 for the type name and 1 for the
    // parenthesis.
    val sb = StringBuilder(41)
    sb.append("GeneratedJsonAdapter(").append("HeadingItem.Content").append(')')
    return sb.toString()
  }

  public override fun fromJson(reader: JsonReader): HeadingItem.Content {
    var text: String? = null
    var level: Int? = null
    // Starts with every bit set, and each known key clears its own bit. A bit that is still set
    // marks a parameter the constructor must fill from its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000001.inv())
        }
        1 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing both keys gives ~3. For {"title":"A"}, mask0 is ~1, so bit 1 stays set and level
    // takes its default. An explicit null still clears the bit.
    return if (mask0 == (0x00000003.inv())) {
      HeadingItem.Content(
          text = text,
          level = level
      )
    } else {
      val localConstructorRef = this.constructorRef
      val tmpConstructor =
              localConstructorRef ?:
                      HeadingItem.Content::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaObjectType, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      tmpConstructor.newInstance(
          text,
          level,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: HeadingItem.Content?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value.level)
    writer.endObject()
  }
}
