/*
 * Converts GalleryItem.Content to and from a JSON object with the keys source, caption and items.
 * fromJson collects each field into a nullable local and skips unknown keys. It builds the object
 * only after the closing brace, so keys may arrive in any order. A null value throws as soon as it
 * is read, and a key that never arrived throws at construction. toJson writes the three keys in a
 * fixed order.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.content.ImageItem

class GalleryItem_ContentJsonAdapter(moshi: Moshi) :
    JsonAdapter<GalleryItem.Content>() {
  private val options: JsonReader.Options = JsonReader.Options.of("source",
      "caption",
      "items")

  /**
   * One non-null string adapter serves both source and caption.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "source")

  /**
   * The parameterized List<ImageItem> type makes Moshi decode each array element with the
   * ImageItem adapter.
   */
  private val listOfImageItemAdapter: JsonAdapter<List<ImageItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageItem::class.java),
      emptySet(), "items")

  override fun toString(): String = "GeneratedJsonAdapter(${"GalleryItem.Content"})"

  override fun fromJson(reader: JsonReader): GalleryItem.Content {
    var result0: String? = null
    var result1: String? = null
    var result2: List<ImageItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The indexes 0 to 2 follow the order of names in options, and -1 means the name is not one
      // of them.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          result0 = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("source", "source", reader)
        }
        1 -> {
          result1 = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("caption", "caption", reader)
        }
        2 -> {
          result2 = listOfImageItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("items", "items", reader)
        }
      }
    }
    reader.endObject()
    // The first missing key, checked in the order source, caption, items, is the one reported.
    return GalleryItem.Content(
        source = result0 ?: throw Util.missingProperty("source", "source", reader),
        caption = result1 ?: throw Util.missingProperty("caption", "caption", reader),
        items = result2 ?: throw Util.missingProperty("items", "items", reader))
  }

  override fun toJson(writer: JsonWriter, value_: GalleryItem.Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("source")
    stringAdapter.toJson(writer, value_.source)

    writer.name("caption")
    stringAdapter.toJson(writer, value_.caption)

    writer.name("items")
    listOfImageItemAdapter.toJson(writer, value_.items)

    writer.endObject()
  }
}
