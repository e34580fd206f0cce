/*
 * Converts SectionTitleItem to and from a JSON object with "content", "id" and "additional", using
 * one Moshi adapter per value type. fromJson reads keys in any order and tracks with a bit mask
 * whether "additional" appeared. It then calls either the plain constructor or a reflective one
 * that honours the class default, and toJson emits all three keys in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionTitleItemJsonAdapter(moshi: Moshi) : JsonAdapter<SectionTitleItem>() {
  /**
   * selectName returns the index into this list, which the when branches 0 to 2 match, so
   * reordering these names breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id", "additional")

  private val contentAdapter: JsonAdapter<SectionTitleItem.Content> =
      moshi.adapter(SectionTitleItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
      moshi.adapter(Additional::class.java, emptySet(), "additional")

  @Volatile
  private var constructorRef: Constructor<SectionTitleItem>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SectionTitleItem)"

  override fun fromJson(reader: JsonReader): nz.co.obretor.news.data.model.content.SectionTitleItem {
    reader.beginObject()
    var content: SectionTitleItem.Content? = null
    var id: String? = null
    var additional: Additional? = null
    // Starts with every bit set; reading "additional", even as null, clears bit 2, giving
    // 0xfffffffb.
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present but null "content" is rejected here, while an absent one is rejected after
          // endObject.
          content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
        }
        1 -> id = nullableStringAdapter.fromJson(reader)
        2 -> {
          additional = nullableAdditionalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffb.toInt()) {
      return SectionTitleItem(content = content ?: throw Util.missingProperty("content", "content", reader), id = id, additional = additional)
    } else {
      // Reached when "additional" never appeared: the mask keeps bit 2 set, so the constructor
      // taking the mask and marker applies additional = null from the class. The lookup runs once
      // and is kept in the volatile field.
      val constructorRef = this.constructorRef ?:
          SectionTitleItem::class.java.getDeclaredConstructor(SectionTitleItem.Content::class.java, String::class.java, Additional::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
      return constructorRef.newInstance(content ?: throw Util.missingProperty("content", "content", reader), id, additional, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, item: SectionTitleItem?) {
    if (item == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    contentAdapter.toJson(writer, item.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, item.id)
    writer.name("additional")
    nullableAdditionalAdapter.toJson(writer, item.additional)
    writer.endObject()
  }
}
