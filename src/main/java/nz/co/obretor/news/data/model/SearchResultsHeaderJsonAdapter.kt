/*
 * Maps SearchResultsHeader to and from a JSON object with the keys query and results. Each key
 * read clears one bit of a mask. A full set of keys calls the constructor directly, and a partial
 * set goes through the cached default-argument constructor. toJson always writes both names.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultsHeaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResultsHeader>() {
  private val options: JsonReader.Options = JsonReader.Options.of("query", "results")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "query")

  /**
   * results is read as a boxed Int, so a JSON null yields a null value rather than zero.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "results")

  @Volatile
  private var constructorRef: Constructor<SearchResultsHeader>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("SearchResultsHeader").append(')') }

  public override fun fromJson(reader: JsonReader): SearchResultsHeader {
    reader.beginObject()
    var query: String? = null
    var results: Int? = null
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          query = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          results = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc has bits 0 and 1 clear, meaning both keys were seen. With only query present the
    // mask is 0xfffffffd, and results keeps its default of null.
    return if (mask0 == 0xfffffffc.toInt()) {
      SearchResultsHeader(
          query = query,
          results = results
      )
    } else {
      // The looked-up signature is the two properties, then the Int mask, then the marker type.
      // This matches the arguments to newInstance below, which passes null for the marker.
      val localConstructor: Constructor<SearchResultsHeader> = this.constructorRef ?:
          SearchResultsHeader::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          query,
          results,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: SearchResultsHeader?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("query")
    nullableStringAdapter.toJson(writer, value_.query)
    writer.name("results")
    nullableIntAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
