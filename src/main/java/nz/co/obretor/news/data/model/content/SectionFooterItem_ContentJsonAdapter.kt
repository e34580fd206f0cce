/*
 * Maps SectionFooterItem.Content to and from a JSON object whose "title" key holds the text
 * property, next to "sectionId" and "theme", all read and written as nullable strings. fromJson
 * clears one mask bit for each key it meets and uses the plain constructor only when all three
 * were present. Otherwise the mask goes to a cached reflective constructor, so the class defaults
 * cover the missing keys.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionFooterItem_ContentJsonAdapter(moshi: Moshi) :
    JsonAdapter<SectionFooterItem.Content>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "sectionId", "theme")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "text")

  @Volatile
  private var constructorRef: Constructor<SectionFooterItem.Content>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SectionFooterItem.Content)"

  override fun fromJson(reader: JsonReader): nz.co.obretor.news.data.model.content.SectionFooterItem.Content {
    reader.beginObject()
    var text: String? = null
    var sectionId: String? = null
    var theme: String? = null
    // Bit 0 is title, bit 1 is sectionId and bit 2 is theme. For example, an object with only
    // "title" ends at 0xfffffffe and takes the reflective path.
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          sectionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          theme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown keys are skipped along with their values instead of failing the read.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 were all cleared, so every field holds a value that was read,
    // even if that value is null.
    if (mask0 == 0xfffffff8.toInt()) {
      return SectionFooterItem.Content(text = text, sectionId = sectionId, theme = theme)
    } else {
      val constructorRef = this.constructorRef ?:
          SectionFooterItem.Content::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
      return constructorRef.newInstance(text, sectionId, theme, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, content: SectionFooterItem.Content?) {
    if (content == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, content.text)
    writer.name("sectionId")
    nullableStringAdapter.toJson(writer, content.sectionId)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, content.theme)
    writer.endObject()
  }
}
