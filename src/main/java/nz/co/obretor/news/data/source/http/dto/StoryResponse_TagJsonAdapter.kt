/*
 * Reads and writes StoryResponse.Tag as JSON through Moshi, decoding both keys with one nullable
 * String adapter. fromJson clears bit 0 for tagId and bit 1 for title as it meets them. It then
 * builds the Tag directly, or through the cached default-arguments constructor if either key was
 * missing.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StoryResponse_TagJsonAdapter(moshi: Moshi) : JsonAdapter<StoryResponse.Tag>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tagId", "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "tagId")

  @Volatile
  private var constructorRef: Constructor<StoryResponse.Tag>? = null

  override fun toString(): String = "GeneratedJsonAdapter(StoryResponse.Tag)"

  override fun fromJson(reader: JsonReader): StoryResponse.Tag {
    var tagId: String? = null
    var title: String? = null
    // A set bit marks a parameter that was absent and takes its default value
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Unknown keys are skipped along with their values, whatever their shape.
          reader.skipValue()
        }
        0 -> {
          tagId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFE.toInt()
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFD.toInt()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFC means bits 0 and 1 are both clear, so both keys were present. A body with only
    // title leaves the mask at 0xFFFFFFFD and takes the else branch.
    return if (mask == 0xFFFFFFFC.toInt()) {
      StoryResponse.Tag(
          tagId = tagId,
          title = title
      )
    } else {
      val localConstructor: Constructor<StoryResponse.Tag> = this.constructorRef ?:
      StoryResponse.Tag::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // The null in tagId's slot is then replaced by its default, which is also null, so both
      // branches build the same Tag for the same input.
      localConstructor.newInstance(tagId, title, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: StoryResponse.Tag?) {
    // Null input throws. Both keys are written even when their values are null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tagId")
    nullableStringAdapter.toJson(writer, value.tagId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.endObject()
  }
}
