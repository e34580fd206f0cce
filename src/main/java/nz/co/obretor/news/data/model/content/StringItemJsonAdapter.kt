/*
 * Converts StringItem to and from a JSON object with the keys type, content and id, where content
 * must be a non-null string. fromJson reads keys in any order, skips unknown ones and lets a
 * repeated key overwrite the earlier value. toJson writes all three keys in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StringItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StringItem>() {
  /**
   * Position in this list is what selectName returns, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "id")

  private val typeAdapter: JsonAdapter<ContentItem.Type> =
      moshi.adapter(ContentItem.Type::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("StringItem").append(')') }

  /**
   * No defaults are involved, so unlike the story adapters there is no mask and the constructor is
   * always called directly.
   */
  override fun fromJson(reader: JsonReader): StringItem {
    var type: ContentItem.Type? = null
    var content: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for type or content throws as it is read; a key that never appears throws
        // only after the whole object has been consumed.
        0 -> type = typeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        1 -> content = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("content", "content", reader)
        2 -> id = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StringItem(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader),
        id = id
    )
  }

  /**
   * Throws on a null value rather than writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: StringItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
