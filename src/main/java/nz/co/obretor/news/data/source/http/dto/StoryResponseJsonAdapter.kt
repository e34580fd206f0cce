/*
 * Reads and writes StoryResponse as JSON through Moshi. The constructor looks up one delegate
 * adapter per value type. fromJson walks the object's keys, matches each to an index in options,
 * decodes the value with the matching delegate and clears that key's bit in a mask. After the
 * object ends, the mask chooses between the plain constructor and a reflective call that lets
 * defaults fill absent keys. toJson writes all eleven keys in a fixed order.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.Badge
import nz.co.obretor.news.data.model.content.ContentItem
import java.lang.reflect.Constructor

class StoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StoryResponse>() {
  /**
   * Index order here is the contract for fromJson: position n selects branch n and owns mask bit
   * n, so adding or reordering a name means renumbering both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isVideoLead", "content",
      "shareUrl", "heading", "additional", "category", "tags", "badges", "type",
      "externalContentUrl", "swiperStoryUrls")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isVideoLead")

  /**
   * The element type is ContentItem with a wildcard argument, so decoding each item depends on
   * whatever adapter the Moshi instance provides for ContentItem.
   */
  private val nullableListOfNullableContentItemOfNullableAnyAdapter:
      JsonAdapter<List<ContentItem<*>?>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(ContentItem::class.java, Types.subtypeOf(Any::class.java))), emptySet(), "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "shareUrl")

  private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
      moshi.adapter(Additional::class.java, emptySet(), "additional")

  private val nullableListOfTagAdapter: JsonAdapter<List<StoryResponse.Tag>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StoryResponse.Tag::class.java), emptySet(), "tags")

  private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java), emptySet(), "badges")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "swiperStoryUrls")

  /**
   * Caches the default-arguments constructor the first time it is needed. It is volatile so other
   * threads see the cached value, and a race at worst repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<StoryResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(StoryResponse)"

  override fun fromJson(reader: JsonReader): StoryResponse {
    var isVideoLead: Boolean? = false
    var content: List<ContentItem<*>?>? = null
    var shareUrl: String? = null
    var heading: String? = null
    var additional: Additional? = null
    var category: String? = null
    var tags: List<StoryResponse.Tag>? = null
    var badges: List<Badge>? = null
    var type: String? = null
    var externalContentUrl: String? = null
    var swiperStoryUrls: List<String>? = null
    // A set bit marks a parameter that was absent and takes its default value
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives a key's index in options, or -1 if the key is unknown. A repeated key is
      // decoded again and overwrites the earlier value.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          isVideoLead = booleanAdapter.fromJson(reader)
          // isVideoLead is a non-null Boolean, so an explicit JSON null fails here instead of
          // falling back to false. Only an absent key gets the default.
          if (isVideoLead == null) {
            throw Util.unexpectedNull("isVideoLead", "isVideoLead", reader)
          }
          // Clears bit 0. Each later branch clears its own bit, from 1 for content up to 10 for
          // swiperStoryUrls.
          mask = mask and 0xFFFFFFFE.toInt()

        }
        1 -> {
          // An explicit null still clears the bit, so a null key and a missing key take different
          // routes, although both end as null for this property.
          content = nullableListOfNullableContentItemOfNullableAnyAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFD.toInt()

        }
        2 -> {
          shareUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFFB.toInt()

        }
        3 -> {
          heading = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFF7.toInt()

        }
        4 -> {
           additional = nullableAdditionalAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFEF.toInt()

        }
        5 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFDF.toInt()

        }
        6 -> {
          tags = nullableListOfTagAdapter.fromJson(reader)
          mask = mask and 0xFFFFFFBF.toInt()

        }
        7 -> {
          badges = nullableListOfBadgeAdapter.fromJson(reader)
          mask = mask and 0xFFFFFF7F.toInt()

        }
        8 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFEFF.toInt()

        }
        9 -> {
          externalContentUrl = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFDFF.toInt()

        }
        10 -> {
          swiperStoryUrls = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 0xFFFFFBFF.toInt()

        }
      }
    }
    reader.endObject()
    // 0xFFFFF800 has bits 0 to 10 clear, which happens only when all eleven keys were read. For a
    // body lacking only isVideoLead, bit 0 stays set, the mask is 0xFFFFF801, and the else branch
    // runs.
    return if (mask == 0xFFFFF800.toInt()) {
      @Suppress("UNCHECKED_CAST")
      StoryResponse(
          isVideoLead = isVideoLead as Boolean,
          content = content,
          shareUrl = shareUrl,
          heading = heading,
          additional = additional,
          category = category,
          tags = tags,
          badges = badges,
          type = type,
          externalContentUrl = externalContentUrl,
          swiperStoryUrls = swiperStoryUrls
      )
    } else {
      // Looks up the constructor that takes the eleven properties plus an int mask and a marker,
      // the form Kotlin uses to apply default arguments.
      val localConstructor: Constructor<StoryResponse> = this.constructorRef ?:
          StoryResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
              List::class.java, String::class.java, String::class.java,
              Additional::class.java, String::class.java, List::class.java, List::class.java,
              String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments whose bit is still set are ignored and replaced by the declared defaults. The
      // trailing null fills the marker slot.
      localConstructor.newInstance(isVideoLead, content, shareUrl, heading, additional, category,
          tags, badges, type, externalContentUrl, swiperStoryUrls, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: StoryResponse?) {
    // A null value throws instead of writing JSON null, so callers who need that must wrap this
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are always written, in the same order as options. For null properties, the writer's
    // serializeNulls setting decides whether the key appears.
    writer.beginObject()
    writer.name("isVideoLead")
    booleanAdapter.toJson(writer, value.isVideoLead)
    writer.name("content")
    nullableListOfNullableContentItemOfNullableAnyAdapter.toJson(writer, value.content)
    writer.name("shareUrl")
    nullableStringAdapter.toJson(writer, value.shareUrl)
    writer.name("heading")
    nullableStringAdapter.toJson(writer, value.heading)
    writer.name("additional")
    nullableAdditionalAdapter.toJson(writer, value.additional)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value.category)
    writer.name("tags")
    nullableListOfTagAdapter.toJson(writer, value.tags)
    writer.name("badges")
    nullableListOfBadgeAdapter.toJson(writer, value.badges)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("externalContentUrl")
    nullableStringAdapter.toJson(writer, value.externalContentUrl)
    writer.name("swiperStoryUrls")
    nullableListOfStringAdapter.toJson(writer, value.swiperStoryUrls)
    writer.endObject()
  }
}
