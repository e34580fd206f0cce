/*
 * Reads and writes an OEmbedResponse as a JSON object with the keys html, author_name,
 * provider_url and width. fromJson matches each key against the options table and decodes its
 * value with a shared nullable adapter. It also clears that key's bit in a mask. The final mask
 * picks either the plain constructor or a reflective defaults constructor, which is cached in
 * constructorRef.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OEmbedResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OEmbedResponse>() {
  /**
   * selectName returns a key's position in this list, so html is 0 and width is 3. Each position
   * matches the mask bit that fromJson clears for it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("html", "author_name",
      "provider_url", "width")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "html")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "width")

  /**
   * Looked up on the first read that misses a key, then kept. It is volatile so other threads see
   * it, and a race only stores an equivalent constructor twice.
   */
  @Volatile
  private var constructorRef: Constructor<OEmbedResponse>? = null

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("OEmbedResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): OEmbedResponse {
    reader.beginObject()
    var html: String? = null
    var authorName: String? = null
    var providerUrl: String? = null
    var width: Int? = null
    // All bits start set. Bits 0 to 3 stand for the four properties and are cleared when their key
    // appears, even with a JSON null value, so that null is passed on instead of a default.
    var mask: Int = -1
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          html = this.nullableStringAdapter.fromJson(reader)
          mask = mask.and((0x00000001).inv())
        }
        1 -> {
          authorName = this.nullableStringAdapter.fromJson(reader)
          mask = mask.and((0x00000002).inv())
        }
        2 -> {
          providerUrl = this.nullableStringAdapter.fromJson(reader)
          mask = mask.and((0x00000004).inv())
        }
        3 -> {
          width = this.nullableIntAdapter.fromJson(reader)
          mask = mask.and((0x00000008).inv())
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property was read: use the primary constructor, else the synthetic defaults constructor
    if (mask == 0xfffffff0.toInt()) {
      return OEmbedResponse(
          html = html,
          authorName = authorName,
          providerUrl = providerUrl,
          width = width
      )
    } else {
      // Example: a body with only html and width ends with mask 0xfffffff6, so bits 1 and 2 tell
      // the defaults constructor to fill authorName and providerUrl itself.
      val localConstructor: Constructor<OEmbedResponse>? = this.constructorRef
      val constructor = localConstructor ?: OEmbedResponse::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaObjectType,
          Integer.TYPE,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )!!.also {
        this.constructorRef = it
      }
      return constructor.newInstance(html, authorName, providerUrl, width, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: OEmbedResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("html")
    this.nullableStringAdapter.toJson(writer, value_.html)
    writer.name("author_name")
    this.nullableStringAdapter.toJson(writer, value_.authorName)
    writer.name("provider_url")
    this.nullableStringAdapter.toJson(writer, value_.providerUrl)
    writer.name("width")
    this.nullableIntAdapter.toJson(writer, value_.width)
    writer.endObject()
  }
}
