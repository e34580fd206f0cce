/*
 * Converts NotificationTokenRequest to and from a JSON object with the single key firebaseToken.
 * fromJson skips any other keys and requires the token to be a non-null string. toJson rejects a
 * null request and writes just that one key.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationTokenRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationTokenRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("firebaseToken")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "firebaseToken")

  override fun toString(): String = "GeneratedJsonAdapter(${"NotificationTokenRequest"})"

  override fun fromJson(reader: JsonReader): NotificationTokenRequest {
    var result0: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null fails immediately. A repeated key keeps the last value read.
        0 -> result0 = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("firebaseToken", "firebaseToken", reader)
      }
    }
    reader.endObject()
    // If the key never appeared, the parse fails here rather than producing an empty request.
    return NotificationTokenRequest(result0 ?:
        throw Util.missingProperty("firebaseToken", "firebaseToken", reader))
  }

  override fun toJson(writer: JsonWriter, value_: NotificationTokenRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firebaseToken")
    stringAdapter.toJson(writer, value_.firebaseToken)

    writer.endObject()
  }
}
