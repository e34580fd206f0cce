/*
 * Converts DelineatorItem.Content, whose single title key is optional. fromJson uses a bit mask to
 * record whether title appeared. If it did, the public constructor is called; if not, a reflective
 * constructor that takes the mask is used so the declared default applies. That constructor is
 * looked up on first need and cached.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import nz.co.obretor.news.data.model.content.DelineatorItem.Content

class DelineatorItem_ContentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Content>() {
  /**
   * Volatile, so a constructor cached by one thread is seen by others. Concurrent first calls may
   * each look it up, and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<Content>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("DelineatorItem.Content").append(')') }

  override fun fromJson(reader: JsonReader): Content {
    var title: String? = null
    // All bits set means every defaulted parameter is still unset; -2 clears bit 0, which marks
    // title as given.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          // Set even when the value is null: {"title": null} yields -2 and a direct constructor
          // call, while {} keeps -1.
          mask0 = -2
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return Content(
          title = title
      )
    }
    // Title absent: use the synthetic defaults constructor so the default value applies
    val localConstructor: Constructor<Content> = this.constructorRef
        ?: Content::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
    return localConstructor.newInstance(title, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.endObject()
  }
}
