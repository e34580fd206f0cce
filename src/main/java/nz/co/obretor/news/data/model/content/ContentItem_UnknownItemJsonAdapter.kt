/*
 * Reads and writes ContentItem.UnknownItem as a JSON object with a required string type, stored as
 * rawType, and an optional id. fromJson walks the object once, matches keys through a fixed
 * options table and skips any other keys. It then checks that type was seen before building the
 * item, and toJson writes both keys back in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.content.ContentItem.UnknownItem

class ContentItem_UnknownItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UnknownItem>() {
  /**
   * Index order matters: selectName returns 0 for type and 1 for id, which match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "rawType")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ContentItem.UnknownItem").append(')') }

  override fun fromJson(reader: JsonReader): UnknownItem {
    var rawType: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key just overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        // An explicit null type fails here, and a missing type fails after the loop, so both cases
        // throw instead of building an item without rawType.
        0 -> rawType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rawType", "type",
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
    if (rawType == null) {
      throw Util.missingProperty("rawType", "type", reader)
    }
    return UnknownItem(
        rawType = rawType,
        id = id
    )
  }

  override fun toJson(writer: JsonWriter, value_: UnknownItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.rawType)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
