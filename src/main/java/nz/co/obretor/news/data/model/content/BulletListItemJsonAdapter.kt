/*
 * Reads and writes BulletListItem as a JSON object with a required "content" array of strings and
 * an optional "id". Unknown keys are skipped. Because the item has no defaulted parameters, the
 * constructor is called directly once the whole object has been read.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class BulletListItemJsonAdapter(moshi: Moshi) : JsonAdapter<BulletListItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  public override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("BulletListItem").append(')')
  }

  public override fun fromJson(reader: JsonReader): BulletListItem? {
    var content: List<String>? = null
    var id: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit null for content fails at once with unexpectedNull, while a missing key
          // fails after endObject with missingProperty; a repeated key keeps the last value.
          content = listOfStringAdapter.fromJson(reader)
          if (content == null) {
            throw Util.unexpectedNull("content", "content", reader)
          }
        }
        // A JSON null and an absent key both leave id null.
        1 -> id = nullableStringAdapter.fromJson(reader)
      }
    }
    reader.endObject()
    return BulletListItem(
        content = content ?: throw Util.missingProperty("content", "content", reader),
        id = id
    )
  }

  public override fun toJson(writer: JsonWriter, value_: BulletListItem?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    // content is typed non-null, so it is written as an array.
    listOfStringAdapter.toJson(writer, value_.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
