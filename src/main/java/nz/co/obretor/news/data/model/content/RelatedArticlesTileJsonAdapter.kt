/*
 * Reads and writes RelatedArticlesTile as a JSON object with "content" and "id". fromJson collects
 * both fields, skips unknown keys, and then calls the constructor directly, because neither
 * parameter has a default. content is required, and id may be null or absent.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RelatedArticlesTileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RelatedArticlesTile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

  /**
   * The list type uses a wildcard element type, ContentItem<out Any>, so the element type comes
   * from whatever adapter Moshi resolves for ContentItem.
   */
  private val listOfContentItemOfNullableAnyAdapter: JsonAdapter<List<ContentItem<*>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(ContentItem::class.java,
      Types.subtypeOf(Any::class.java))), emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RelatedArticlesTile").append(')')
  }

  override fun fromJson(reader: JsonReader): RelatedArticlesTile {
    var content: List<ContentItem<*>>? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for "content" fails here with unexpectedNull. A missing key fails
        // later with missingProperty.
        0 -> content = listOfContentItemOfNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content",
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
    // Reaching this point with content still null means the key never appeared. Unknown keys were
    // discarded by skipValue above.
    return RelatedArticlesTile(
        content = content ?: throw Util.missingProperty("content", "content", reader),
        id = id
    )
  }

  override fun toJson(writer: JsonWriter, value_: RelatedArticlesTile?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    listOfContentItemOfNullableAnyAdapter.toJson(writer, value_.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
