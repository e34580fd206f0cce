/*
 * Converts AttributionItem to and from a JSON object with the keys content and id. The content
 * object is handed to Moshi's adapter for AttributionItem.Content. No constructor parameter has a
 * default, so fromJson builds the item directly after reading, with no mask or reflection.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AttributionItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttributionItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

  private val contentAdapter: JsonAdapter<AttributionItem.Content> =
      moshi.adapter(AttributionItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("AttributionItem").append(')')
    }

  public override fun fromJson(reader: JsonReader): AttributionItem {
    var content: AttributionItem.Content? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit null for content fails at once, with an error naming the field and the
        // reader's path.
        0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content",
            reader)
        1 -> id = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    // A missing content key fails here, after the whole object has been read; id may be absent or
    // null.
    return AttributionItem(
        content = content ?: throw Util.missingProperty("content", "content", reader),
        id = id
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AttributionItem?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    contentAdapter.toJson(writer, value_.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
