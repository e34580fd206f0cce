/*
 * Converts JSON objects with "html" and "baseUrl" keys to and from RawHtmlItem.Content. fromJson
 * reads both keys into locals and records in a bit mask which keys it saw. If both keys appeared,
 * it calls the constructor directly. Otherwise it calls Kotlin's default-argument constructor
 * through reflection, which it caches in constructorRef. toJson always writes both names in the
 * same order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RawHtmlItem_ContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RawHtmlItem.Content>() {
  private val options: JsonReader.Options = JsonReader.Options.of("html", "baseUrl")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "html")

  @Volatile
  private var constructorRef: Constructor<RawHtmlItem.Content>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RawHtmlItem.Content").append(')')
  }

  override fun fromJson(reader: JsonReader): RawHtmlItem.Content {
    var html: String? = null
    var baseUrl: String? = null
    // The mask starts with every bit set. Bit 0 stands for html and bit 1 for baseUrl, and a
    // cleared bit means that key was read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          html = nullableStringAdapter.fromJson(reader)
          // For example, -1 and 0xfffffffe gives 0xfffffffe, which clears only bit 0. A JSON null
          // value still counts as present.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          baseUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both low bits are cleared. If only html was read, the mask stays 0xfffffffe
    // and the code takes the reflective path below.
    if (mask0 == 0xfffffffc.toInt()) {
      // Every property was present, so no defaults are needed
      @Suppress("UNCHECKED_CAST")
      return RawHtmlItem.Content(
          html = html,
          baseUrl = baseUrl
      )
    }
    // The volatile cache means the reflective lookup normally runs once per adapter. Two threads
    // that race may both look up the constructor before one stores it.
    val localConstructor: Constructor<RawHtmlItem.Content> = this.constructorRef ?:
        RawHtmlItem.Content::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
    // Any set bit in the mask makes the constructor use that parameter's declared default. The
    // trailing null fills the marker slot.
    return localConstructor.newInstance(
        html,
        baseUrl,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RawHtmlItem.Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("html")
    nullableStringAdapter.toJson(writer, value_.html)
    writer.name("baseUrl")
    nullableStringAdapter.toJson(writer, value_.baseUrl)
    writer.endObject()
  }
}
