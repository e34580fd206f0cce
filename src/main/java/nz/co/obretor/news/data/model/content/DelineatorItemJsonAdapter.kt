/*
 * Converts DelineatorItem to and from a JSON object with a required content object and an optional
 * id. The nested content goes through the Content adapter that the Moshi instance supplies, so
 * that adapter's rules apply inside it. This adapter only checks that content is present and not
 * null. It also skips other keys and keeps the last value of a repeated key.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.content.DelineatorItem.Content

class DelineatorItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DelineatorItem>() {
  /**
   * Position 0 is content and 1 is id, the numbers selectName yields for the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

  private val contentAdapter: JsonAdapter<Content> = moshi.adapter(Content::class.java, emptySet(),
      "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("DelineatorItem").append(')') }

  override fun fromJson(reader: JsonReader): DelineatorItem {
    var content: Content? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content",
            reader)
        1 -> id = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing content throws here; a null content value has already thrown inside the loop.
    if (content == null) {
      throw Util.missingProperty("content", "content", reader)
    }
    return DelineatorItem(
        content = content,
        id = id
    )
  }

  override fun toJson(writer: JsonWriter, value_: DelineatorItem?) {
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
