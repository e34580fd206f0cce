/*
 * Converts GalleryItem to and from a JSON object with the keys content and id. fromJson skips
 * unknown keys. It hands content to the Content adapter and reads id as a nullable string. The
 * item is built only after the object closes, so a missing or null content fails the parse, while
 * an absent id becomes null.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GalleryItemJsonAdapter(moshi: Moshi) : JsonAdapter<GalleryItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content",
      "id")

  private val contentAdapter: JsonAdapter<GalleryItem.Content> =
      moshi.adapter(GalleryItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  override fun toString(): String = "GeneratedJsonAdapter(${"GalleryItem"})"

  override fun fromJson(reader: JsonReader): GalleryItem {
    var result0: GalleryItem.Content? = null
    var result1: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for content is rejected here, before the missing-key check.
          result0 = contentAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("content", "content", reader)
        }
        1 -> {
          result1 = nullableStringAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return GalleryItem(
        content = result0 ?: throw Util.missingProperty("content", "content", reader),
        id = result1)
  }

  override fun toJson(writer: JsonWriter, value_: GalleryItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    contentAdapter.toJson(writer, value_.content)

    // id is always written, including when it holds null.
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)

    writer.endObject()
  }
}
