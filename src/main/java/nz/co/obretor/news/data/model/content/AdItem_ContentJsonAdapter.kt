/*
 * Reads and writes AdItem.Content with Moshi, mapping the JSON key targeting to adTargeting. All
 * four fields are optional. fromJson clears one mask bit for each key it reads, and it calls the
 * constructor directly only when all four were present. Otherwise it finds a constructor that
 * takes the mask, caches it in constructorRef, and unread fields keep their defaults. toJson
 * writes every key, nulls included.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<AdItem.Content>() {
  /**
   * Each name's position gives its branch index in fromJson, so reordering these names must be
   * matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("adUnitId", "adSizes", "targeting",
      "backgroundImageUrl")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "adUnitId")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "adSizes")

  /**
   * The last argument names the Kotlin property adTargeting for error messages, while the JSON key
   * stays targeting.
   */
  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "adTargeting")

  @Volatile
  private var constructorRef: Constructor<AdItem.Content>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AdItem.Content").append(')')
      }

  override fun fromJson(reader: JsonReader): AdItem.Content {
    var adUnitId: String? = null
    var adSizes: List<String>? = null
    var adTargeting: Map<String, String>? = null
    var backgroundImageUrl: String? = null
    // Bit n stands for option n: adUnitId 0, adSizes 1, targeting 2, backgroundImageUrl 3.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          adUnitId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          adSizes = nullableListOfStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          adTargeting = nullableMapOfStringStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          backgroundImageUrl = nullableStringAdapter.fromJson(reader)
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
    // 0xfffffff0 has the four low bits cleared; e.g. an object holding only adUnitId and adSizes
    // leaves the mask at 0xfffffffc and takes the reflective path.
    if (mask == 0xfffffff0.toInt()) {
      return AdItem.Content(
        adUnitId = adUnitId,
        adSizes = adSizes,
        adTargeting = adTargeting,
        backgroundImageUrl = backgroundImageUrl
      )
    } else {
      // A set bit tells this constructor to use that field's default; every default is null, so
      // the result equals passing the nulls, but this path still runs whenever any key is absent.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AdItem.Content> = constructorRef
          ?: AdItem.Content::class.java.getDeclaredConstructor(String::class.java, List::class.java,
          Map::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          constructorRef = it
      }
      return localConstructor.newInstance(
          adUnitId,
          adSizes,
          adTargeting,
          backgroundImageUrl,
          mask,
          null
      )
    }
  }

  /**
   * Null input throws; use nullSafe for nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: AdItem.Content?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("adUnitId")
    nullableStringAdapter.toJson(writer, value_.adUnitId)
    writer.name("adSizes")
    nullableListOfStringAdapter.toJson(writer, value_.adSizes)
    writer.name("targeting")
    nullableMapOfStringStringAdapter.toJson(writer, value_.adTargeting)
    writer.name("backgroundImageUrl")
    nullableStringAdapter.toJson(writer, value_.backgroundImageUrl)
    writer.endObject()
  }
}
