/*
 * Maps SectionFooterItem to and from a JSON object with the keys "content", "id" and "additional",
 * handing each value to a Moshi adapter for its type. fromJson accepts the keys in any order and
 * notes in a bit mask whether "additional" was seen. It then builds the item through the plain
 * constructor or a cached reflective one, and toJson writes the keys back in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionFooterItemJsonAdapter(moshi: Moshi) : JsonAdapter<SectionFooterItem>() {
  /**
   * The index of each name here is what selectName returns, so the branches 0, 1 and 2 below
   * depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id", "additional")

  private val contentAdapter: JsonAdapter<SectionFooterItem.Content> =
      moshi.adapter(SectionFooterItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
      moshi.adapter(Additional::class.java, emptySet(), "additional")

  @Volatile
  private var constructorRef: Constructor<SectionFooterItem>? = null

  override fun toString(): String = "GeneratedJsonAdapter(SectionFooterItem)"

  override fun fromJson(reader: JsonReader): nz.co.obretor.news.data.model.content.SectionFooterItem {
    reader.beginObject()
    var content: SectionFooterItem.Content? = null
    var id: String? = null
    var additional: Additional? = null
    // All bits start set, and only bit 2 is ever cleared, when "additional" is read, so a full
    // object ends at 0xfffffffb.
    var mask0 = 0xffffffff.toInt()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for "content" fails here, while a missing key fails only after the
          // object is closed.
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
      return SectionFooterItem(content = content ?: throw Util.missingProperty("content", "content", reader), id = id, additional = additional)
    } else {
      // Without "additional", bit 2 stays set, so the mask is handed to the constructor that takes
      // the mask and marker, which lets the class fill that field itself. The lookup is cached in
      // constructorRef after the first time.
      val constructorRef = this.constructorRef ?:
          SectionFooterItem::class.java.getDeclaredConstructor(SectionFooterItem.Content::class.java, String::class.java, Additional::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
      return constructorRef.newInstance(content ?: throw Util.missingProperty("content", "content", reader), id, additional, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, item: SectionFooterItem?) {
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
