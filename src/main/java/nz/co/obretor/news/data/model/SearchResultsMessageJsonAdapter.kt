/*
 * Reads and writes SearchResultsMessage as a JSON object with a single message key. Unknown keys
 * are skipped. When message is absent, the cached default-argument constructor supplies its
 * default.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultsMessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResultsMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<SearchResultsMessage>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SearchResultsMessage").append(')') }

  public override fun fromJson(reader: JsonReader): SearchResultsMessage {
    reader.beginObject()
    var message: String? = null
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = nullableStringAdapter.fromJson(reader)
          // With a single property, assigning the mask outright gives the same value as clearing
          // bit 0 with and.
          mask0 = 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffe only when message was read, even as JSON null; otherwise it stays
    // -1 and the reflective path runs.
    return if (mask0 == 0xfffffffe.toInt()) {
      SearchResultsMessage(
          message = message
      )
    } else {
      val localConstructor: Constructor<SearchResultsMessage> = this.constructorRef ?:
          SearchResultsMessage::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          message,
          mask0,
          null
      )
    }
  }

  /**
   * A non-null value is required here. The message key is always emitted, though a null message
   * may be dropped depending on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: SearchResultsMessage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
