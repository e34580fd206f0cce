/*
 * Converts SearchResponse to and from a JSON object keyed paginationId, contents and additional.
 * Reading loops over the keys, hands each value to one of three nullable adapters and clears a bit
 * per key seen in a mask. It then builds the result either directly or through a cached reflective
 * defaults constructor. Writing emits all three keys in a fixed order.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.ContentItem
import java.lang.reflect.Constructor

class SearchResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("paginationId", "contents",
      "additional")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "nextPageId")

  /**
   * Asks Moshi for an adapter of List of ContentItem with a wildcard argument, the runtime form of
   * ContentItem<*>. This adapter reads and writes the whole list.
   */
  private val nullableListOfContentItemOfNullableAnyAdapter:
      JsonAdapter<List<ContentItem<*>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(ContentItem::class.java, Types.subtypeOf(Any::class.java))),
      emptySet(), "content")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
      moshi.adapter(Additional::class.java, emptySet(), "additional")

  @Volatile
  private var constructorRef: Constructor<SearchResponse>? = null

  /**
   * 36 is the exact length: 21 characters of prefix, 14 of type name and the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("SearchResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): SearchResponse {
    reader.beginObject()
    var nextPageId: String? = null
    var content: List<ContentItem<*>>? = null
    var additional: Additional? = null
    // Bits 0, 1 and 2 stand for paginationId, contents and additional. A duplicate key overwrites
    // the earlier value and clears a bit that is already cleared.
    var mask: Int = -1
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          nextPageId = this.nullableStringAdapter.fromJson(reader)
          mask = mask.and((0x00000001).inv())
        }
        1 -> {
          content = this.nullableListOfContentItemOfNullableAnyAdapter.fromJson(reader)
          mask = mask.and((0x00000002).inv())
        }
        2 -> {
          additional = this.nullableAdditionalAdapter.fromJson(reader)
          mask = mask.and((0x00000004).inv())
        }
        -1 -> {
          // An unknown key is dropped: its name is skipped first, then its value, including nested
          // arrays and objects.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was read: use the primary constructor, else the synthetic defaults constructor
    if (mask == 0xfffffff8.toInt()) {
      return SearchResponse(
          nextPageId = nextPageId,
          content = content,
          additional = additional
      )
    } else {
      // Example: a body with only contents leaves mask at 0xfffffffd, with bits 0 and 2 set, so
      // nextPageId and additional take their null defaults. Since every default is null, the
      // result equals a direct constructor call.
      val localConstructor: Constructor<SearchResponse>? = this.constructorRef
      val constructor = localConstructor ?: SearchResponse::class.java.getDeclaredConstructor(
          String::class.java,
          List::class.java,
          Additional::class.java,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )!!.also {
        this.constructorRef = it
      }
      return constructor.newInstance(nextPageId, content, additional, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: SearchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("paginationId")
    this.nullableStringAdapter.toJson(writer, value_.nextPageId)
    writer.name("contents")
    this.nullableListOfContentItemOfNullableAnyAdapter.toJson(writer, value_.content)
    writer.name("additional")
    this.nullableAdditionalAdapter.toJson(writer, value_.additional)
    writer.endObject()
  }
}
