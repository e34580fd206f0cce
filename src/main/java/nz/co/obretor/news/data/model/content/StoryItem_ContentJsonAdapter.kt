/*
 * Converts StoryItem.Content to and from a JSON object of fifteen keys, several named differently
 * from their properties: breaking feeds isBreaking, image and tabletImage feed imageUrl and
 * tabletImageUrl, and isVideo feeds isVideoLead. All string properties share one nullable string
 * adapter, and the other types get their own adapters from Moshi. fromJson reads keys in any order
 * and clears one mask bit per key seen. It then uses the mask to pick between the plain
 * constructor and a reflective one that applies declared defaults. toJson writes all fifteen keys
 * back under their JSON names.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime

internal class StoryItem_ContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StoryItem.Content>() {
  /**
   * selectName returns the position in this list; the when branches and mask bits follow the same
   * order, so index n clears bit n.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("storyId", "breaking",
      "updateTime", "badges", "videoDuration", "sponsorInfo", "headline", "summary", "category",
      "image", "tabletImage", "popularity", "isVideo", "theme", "resizedImageUrls")

  /**
   * Reflective constructor, found the first time an object lacks a key and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<StoryItem.Content>? = null

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "storyId")

  /**
   * Nullable Boolean, so a breaking value of JSON null is kept as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isBreaking")

  private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "updateTime")

  private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java), emptySet(), "badges")

  /**
   * Primitive Boolean adapter: a JSON null for isVideo is an error rather than an absent value.
   */
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isVideoLead")

  private val nullableResizedImageUrlsAdapter: JsonAdapter<ResizedImageUrls?> =
      moshi.adapter(ResizedImageUrls::class.java, emptySet(), "resizedImageUrls")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("StoryItem.Content").append(')') }

  override fun fromJson(reader: JsonReader): StoryItem.Content {
    var storyId: String? = null
    var isBreaking: Boolean? = null
    var updateTime: ZonedDateTime? = null
    var badges: List<Badge>? = null
    var videoDuration: String? = null
    var sponsorInfo: String? = null
    var headline: String? = null
    var summary: String? = null
    var category: String? = null
    var imageUrl: String? = null
    var tabletImageUrl: String? = null
    var popularity: String? = null
    // Starts false so the variable is never null when passed on; if isVideo is absent, bit 12
    // stays set and the reflective path is taken.
    var isVideoLead: Boolean? = false
    var theme: String? = null
    var resizedImageUrls: ResizedImageUrls? = null
    reader.beginObject()
    // All bits start set, and reading the key at index n clears bit n, so bits 0 to 14 end up
    // marking which keys were absent; a repeated key clears the same bit again and its later value
    // replaces the earlier one.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          storyId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          isBreaking = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          updateTime = nullableZonedDateTimeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          badges = nullableListOfBadgeAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          videoDuration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          sponsorInfo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          headline = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          summary = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          imageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          tabletImageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          popularity = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          // A null here throws at once, naming both the property and its JSON key.
          isVideoLead = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isVideoLead", "isVideo", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          theme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          resizedImageUrls = nullableResizedImageUrlsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffff8000 is -1 with its low 15 bits cleared, so this holds only when all fifteen keys
    // appeared. Example: JSON with just storyId and headline leaves bits 0 and 6 cleared, giving
    // 0xffffffbe, which fails the test.
    return if (mask0 == 0xffff8000.toInt()) {
      // Every key was present, so each argument comes from the JSON, and the cast of isVideoLead
      // cannot fail because it is never set to null.
      StoryItem.Content(
          storyId = storyId,
          isBreaking = isBreaking,
          updateTime = updateTime,
          badges = badges,
          videoDuration = videoDuration,
          sponsorInfo = sponsorInfo,
          headline = headline,
          summary = summary,
          category = category,
          imageUrl = imageUrl,
          tabletImageUrl = tabletImageUrl,
          popularity = popularity,
          isVideoLead = isVideoLead as Boolean,
          theme = theme,
          resizedImageUrls = resizedImageUrls
      )
    } else {
      // The parameter list mirrors the properties in order, then the Int mask and the marker type;
      // MutableList and List both map to java.util.List on the JVM.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<StoryItem.Content> = this.constructorRef ?:
          StoryItem.Content::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaObjectType, ZonedDateTime::class.java, MutableList::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, ResizedImageUrls::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which of the first fifteen arguments to replace with
      // declared defaults; the trailing null fills the marker parameter.
      localConstructor.newInstance(
          storyId,
          isBreaking,
          updateTime,
          badges,
          videoDuration,
          sponsorInfo,
          headline,
          summary,
          category,
          imageUrl,
          tabletImageUrl,
          popularity,
          isVideoLead,
          theme,
          resizedImageUrls,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null value; wrapping the adapter with nullSafe() writes JSON null instead.
   */
  override fun toJson(writer: JsonWriter, value_: StoryItem.Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Whether null-valued keys appear in the output depends on the writer's serializeNulls
    // setting.
    writer.beginObject()
    writer.name("storyId")
    nullableStringAdapter.toJson(writer, value_.storyId)
    writer.name("breaking")
    nullableBooleanAdapter.toJson(writer, value_.isBreaking)
    writer.name("updateTime")
    nullableZonedDateTimeAdapter.toJson(writer, value_.updateTime)
    writer.name("badges")
    nullableListOfBadgeAdapter.toJson(writer, value_.badges)
    writer.name("videoDuration")
    nullableStringAdapter.toJson(writer, value_.videoDuration)
    writer.name("sponsorInfo")
    nullableStringAdapter.toJson(writer, value_.sponsorInfo)
    writer.name("headline")
    nullableStringAdapter.toJson(writer, value_.headline)
    writer.name("summary")
    nullableStringAdapter.toJson(writer, value_.summary)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("image")
    nullableStringAdapter.toJson(writer, value_.imageUrl)
    writer.name("tabletImage")
    nullableStringAdapter.toJson(writer, value_.tabletImageUrl)
    writer.name("popularity")
    nullableStringAdapter.toJson(writer, value_.popularity)
    writer.name("isVideo")
    booleanAdapter.toJson(writer, value_.isVideoLead)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, value_.theme)
    writer.name("resizedImageUrls")
    nullableResizedImageUrlsAdapter.toJson(writer, value_.resizedImageUrls)
    writer.endObject()
  }
}
