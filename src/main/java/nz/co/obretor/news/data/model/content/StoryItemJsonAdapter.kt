/*
 * Converts StoryItem to and from a JSON object with the keys type, content, id and additional,
 * passing each value to an adapter obtained from Moshi at construction. fromJson accepts the keys
 * in any order, skips unknown keys and rejects a missing or null type or content. A bit mask
 * records whether additional appeared. The mask decides between the plain constructor and a
 * reflective constructor that fills in declared defaults. toJson always writes all four keys in a
 * fixed order.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class StoryItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StoryItem>() {
  /**
   * selectName returns the position of the key in this list, so the order must match the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "id",
      "additional")

  @Volatile
  private var constructorRef: Constructor<StoryItem>? = null

  private val typeAdapter: JsonAdapter<ContentItem.Type> =
      moshi.adapter(ContentItem.Type::class.java, emptySet(), "type")

  private val contentAdapter: JsonAdapter<StoryItem.Content> =
      moshi.adapter(StoryItem.Content::class.java, emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
      moshi.adapter(Additional::class.java, emptySet(), "additional")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("StoryItem").append(')') }

  override fun fromJson(reader: JsonReader): StoryItem {
    var type: ContentItem.Type? = null
    var content: StoryItem.Content? = null
    var id: String? = null
    var additional: Additional? = null
    reader.beginObject()
    // All bits start set, and only bit 3 (value 8), standing for additional, is ever cleared; a
    // bit still set tells the default-filling constructor to use that parameter's declared
    // default.
    var mask = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        1 -> {
          content = contentAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("content",
              "content", reader)
        }
        2 -> id = nullableStringAdapter.fromJson(reader)
        3 -> {
          additional = nullableAdditionalAdapter.fromJson(reader)
          mask = mask and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with additional present, -1 and -9 gives -9, so the plain constructor runs; without
    // it the mask stays -1 and the reflective path lets additional take its default.
    return if (mask == -9) {
      StoryItem(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          content = content ?: throw Util.missingProperty("content", "content", reader),
          id = id,
          additional = additional
      )
    } else {
      val localConstructor: Constructor<StoryItem> = this.constructorRef ?:
          StoryItem::class.java.getDeclaredConstructor(ContentItem.Type::class.java,
          StoryItem.Content::class.java, String::class.java, Additional::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          content ?: throw Util.missingProperty("content", "content", reader),
          id,
          additional,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StoryItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value_.type)
    writer.name("content")
    contentAdapter.toJson(writer, value_.content)
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("additional")
    nullableAdditionalAdapter.toJson(writer, value_.additional)
    writer.endObject()
  }
}
