/*
 * Reads and writes AdItem as a JSON object with a required content object and an optional id,
 * using Moshi. fromJson collects both values while walking the keys, then builds AdItem, which
 * sets its own type to AdBlock. Content is handed to the adapter Moshi returns for AdItem.Content.
 * toJson writes both keys every time.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdItemJsonAdapter(moshi: Moshi) : JsonAdapter<AdItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

  private val contentAdapter: JsonAdapter<AdItem.Content> =
      moshi.adapter(AdItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String {
    return StringBuilder(28).append("GeneratedJsonAdapter(").append("AdItem").append(')').toString()
  }

  override fun fromJson(reader: JsonReader): AdItem {
    reader.beginObject()
    var content: AdItem.Content? = null
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Content set to JSON null fails here straight away; a missing content key fails only
          // after the whole object is read.
          content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
        }
        1 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Skips each unknown key and its value, so extra fields do not stop parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // id stays null whether its key is missing or holds null.
    return AdItem(
        content = content ?: throw Util.missingProperty("content", "content", reader),
        id = id)
  }

  /**
   * Throws on a null AdItem; wrap with nullSafe to allow nulls.
   */
  override fun toJson(writer: JsonWriter, value_: AdItem?) {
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
