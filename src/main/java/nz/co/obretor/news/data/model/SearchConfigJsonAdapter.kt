/*
 * Reads and writes SearchConfig as a JSON object with the keys queryString, suggestion and
 * totalResults. fromJson tracks in a bit mask which keys appeared. With all three present it uses
 * the primary constructor. Otherwise the Kotlin default-argument constructor, looked up once by
 * reflection and kept in constructorRef, fills in the missing values. toJson writes all three keys
 * in that order.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("queryString", "suggestion",
      "totalResults")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "queryString")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "totalResults")

  @Volatile
  private var constructorRef: Constructor<SearchConfig>? = null

  /**
   * The capacity 34 is the exact length of the resulting text.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchConfig").append(')') }

  public override fun fromJson(reader: JsonReader): SearchConfig {
    reader.beginObject()
    var queryString: String? = null
    var suggestion: String? = null
    var totalResults: Int? = null
    // Example: input with only queryString and totalResults clears bits 0 and 2 and leaves
    // 0xfffffffa. The direct-constructor path is then skipped, and suggestion takes its declared
    // default of null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          queryString = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          suggestion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          totalResults = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has the low three bits clear, which means every key was present; an explicit JSON
    // null still counts as present.
    return if (mask0 == 0xfffffff8.toInt()) {
      SearchConfig(
          queryString = queryString,
          suggestion = suggestion,
          totalResults = totalResults
      )
    } else {
      val localConstructor: Constructor<SearchConfig> = this.constructorRef ?:
          SearchConfig::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          queryString,
          suggestion,
          totalResults,
          mask0,
          null
      )
    }
  }

  /**
   * All three names are always written, but with a writer that does not serialize nulls, a null
   * property's key is left out of the output.
   */
  public override fun toJson(writer: JsonWriter, value_: SearchConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("queryString")
    nullableStringAdapter.toJson(writer, value_.queryString)
    writer.name("suggestion")
    nullableStringAdapter.toJson(writer, value_.suggestion)
    writer.name("totalResults")
    nullableIntAdapter.toJson(writer, value_.totalResults)
    writer.endObject()
  }
}
