/*
 * Converts ErrorResponse to and from a JSON object with the keys error, title and message, and
 * passes each value through one shared adapter for nullable strings. fromJson records which keys
 * it saw in a bit mask. When all three keys appear, it calls the plain constructor. Otherwise it
 * calls a cached reflective constructor so that absent fields get their declared defaults. toJson
 * always writes all three keys.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error",
      "title",
      "message")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<ErrorResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"ErrorResponse"})"

  override fun fromJson(reader: JsonReader): ErrorResponse {
    var result0: String? = null
    var result1: String? = null
    var result2: String? = null
    // Every bit starts set. Reading a key clears its bit: bit 0 is error, bit 1 is title and bit 2
    // is message.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          result0 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          result1 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          result2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
      }
    }
    reader.endObject()
    // This value means that only the low three bits are clear, so every key was present. For
    // example, if only title arrives, mask0 is 0xfffffffd, and error and message still need their
    // defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      // Non-primitive types have default values already
      return ErrorResponse(result0, result1, result2)
    }
    // Kotlin's defaults constructor applies the parameter default for each set mask bit. The
    // lookup is cached in the volatile field, and a concurrent first call only repeats the lookup.
    val localConstructor: Constructor<ErrorResponse> = this.constructorRef ?:
        ErrorResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    val localResult
      = localConstructor.newInstance(result0, result1, result2, mask0, null)
    return localResult
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)

    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)

    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)

    writer.endObject()
  }
}
