/*
 * Reads and writes SectionInfo.Story as a JSON object with the keys storyId, title, altTitle and
 * additional, using Moshi. fromJson records in a bit mask which optional keys it read. If all
 * three appeared, it calls the primary constructor. Otherwise it looks up, once, a constructor
 * that takes the mask, so that absent keys get their defaults, and it caches that constructor in
 * constructorRef for later calls. toJson writes all four keys in a fixed order, nulls included.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionInfo_StoryJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfo.Story>() {
  /**
   * The index order here must match the when branches in fromJson: 0 storyId, 1 title, 2 altTitle,
   * 3 additional.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("storyId", "title", "altTitle",
      "additional")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "storyId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> = moshi.adapter(Additional::class.java,
      emptySet(), "additional")

  /**
   * Volatile so that a constructor found on one thread is seen by others; two threads racing here
   * may both do the same reflective lookup, with the same result.
   */
  @Volatile
  private var constructorRef: Constructor<SectionInfo.Story>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SectionInfo.Story").append(')')
      }

  override fun fromJson(reader: JsonReader): SectionInfo.Story {
    var storyId: String? = null
    var title: String? = null
    var altTitle: String? = null
    var additional: Additional? = null
    // Starts with every bit set; reading title, altTitle and additional clears bits 1, 2 and 3,
    // while bit 0 for storyId is never cleared because storyId is required.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          storyId = stringAdapter.fromJson(reader)
          // A null read for a present storyId fails at once, while a missing storyId key fails
          // only at construction.
          if (storyId == null) {
            throw Util.unexpectedNull("storyId", "storyId", reader)
          }
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          altTitle = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          additional = nullableAdditionalAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has bits 1, 2 and 3 cleared, meaning all optional keys were present; e.g. with
    // only storyId and title read the mask is 0xfffffffd, so the reflective path runs.
    if (mask == 0xfffffff1.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return SectionInfo.Story(
        storyId = storyId ?: throw Util.missingProperty("storyId", "storyId", reader),
        title = title,
        altTitle = altTitle,
        additional = additional
      )
    } else {
      // A bit still set tells this constructor to use that parameter's default instead of the null
      // passed in; the trailing null fills the marker parameter.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SectionInfo.Story> = constructorRef
          ?: SectionInfo.Story::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Additional::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return localConstructor.newInstance(
          storyId ?: throw Util.missingProperty("storyId", "storyId", reader),
          title,
          altTitle,
          additional,
          mask,
          null
      )
    }
  }

  /**
   * Rejects a null value; callers that need nulls wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value_: SectionInfo.Story?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("storyId")
    stringAdapter.toJson(writer, value_.storyId)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("altTitle")
    nullableStringAdapter.toJson(writer, value_.altTitle)
    writer.name("additional")
    nullableAdditionalAdapter.toJson(writer, value_.additional)
    writer.endObject()
  }
}
