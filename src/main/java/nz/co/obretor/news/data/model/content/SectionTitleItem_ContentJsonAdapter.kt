/*
 * Converts SectionTitleItem.Content to and from a JSON object with the nullable string keys
 * "title", "sectionId" and "theme", where "title" feeds the text property. Each key read clears
 * its own mask bit. With all three present, fromJson calls the constructor directly; otherwise it
 * passes the mask to a cached reflective constructor so the null defaults fill the gaps.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionTitleItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<SectionTitleItem.Content>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "sectionId", "theme")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "text")

  @Volatile
  private var constructorRef: Constructor<SectionTitleItem.Content>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SectionTitleItem.Content)"

  override fun fromJson(reader: JsonReader): nz.co.obretor.news.data.model.content.SectionTitleItem.Content {
    reader.beginObject()
    var text: String? = null
    var sectionId: String? = null
    var theme: String? = null
    // Bits 0, 1 and 2 stand for title, sectionId and theme. For example, an object with only
    // "sectionId" and "theme" ends at 0xfffffff9, leaving bit 0 set for the default.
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
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit null still clears its bit, so it is passed on as read rather than replaced by
    // the default.
    if (mask0 == 0xfffffff8.toInt()) {
      return SectionTitleItem.Content(text = text, sectionId = sectionId, theme = theme)
    } else {
      val constructorRef = this.constructorRef ?:
          SectionTitleItem.Content::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
      return constructorRef.newInstance(text, sectionId, theme, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, content: SectionTitleItem.Content?) {
    if (content == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    // The text property is written back under "title", matching the read side.
    nullableStringAdapter.toJson(writer, content.text)
    writer.name("sectionId")
    nullableStringAdapter.toJson(writer, content.sectionId)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, content.theme)
    writer.endObject()
  }
}
