/*
 * Converts PostponedAnalyticsEvent to and from a JSON object with the keys postponedAnalytics,
 * label, category and additional. fromJson reads the keys in any order into locals and records in
 * a bit mask which keys it saw. When all four are present it calls the constructor directly.
 * Otherwise it passes the mask to the Kotlin default-argument constructor, which is looked up once
 * by reflection and cached in constructorRef. toJson writes the four keys back in a fixed order.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.HashMap

class PostponedAnalyticsEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PostponedAnalyticsEvent>() {
  /**
   * The position of each name here is the case number selectName returns in fromJson, so
   * reordering the names means reordering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("postponedAnalytics", "label",
      "category", "additional")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "eventName")

  private val hashMapOfStringStringAdapter: JsonAdapter<HashMap<String, String>> =
      moshi.adapter<HashMap<String, String>>(
          Types.newParameterizedType(HashMap::class.java, String::class.java, String::class.java), emptySet(),
          "additional")

  @Volatile
  private var constructorRef: Constructor<PostponedAnalyticsEvent>? = null

  /**
   * The capacity 45 is the exact length of the text built here.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PostponedAnalyticsEvent").append(')') }

  public override fun fromJson(reader: JsonReader): PostponedAnalyticsEvent {
    reader.beginObject()
    var eventName: String? = null
    var label: String? = null
    var category: String? = null
    var additional: HashMap<String, String>? = null
    // Every bit starts set, and each key read clears its own bit. Bits still set tell the
    // default-argument constructor which parameters take their defaults. A repeated key overwrites
    // the local and clears the same bit again.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          eventName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          label = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null for additional is rejected here rather than passed on, because the
          // property type is a non-null map.
          additional = hashMapOfStringStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("additional",
              "additional", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 are all clear, so all four keys were present, even if some
    // strings were JSON null.
    return if (mask0 == 0xfffffff0.toInt()) {
      PostponedAnalyticsEvent(
          eventName = eventName,
          label = label,
          category = category,
          additional = additional as HashMap<String, String>
      )
    } else {
      // Racing threads may each do the lookup, but they store an equal constructor, so the cache
      // only saves repeated reflection.
      val localConstructor: Constructor<PostponedAnalyticsEvent> = this.constructorRef ?:
          PostponedAnalyticsEvent::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, HashMap::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          eventName,
          label,
          category,
          additional,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: PostponedAnalyticsEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("postponedAnalytics")
    nullableStringAdapter.toJson(writer, value_.eventName)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value_.label)
    writer.name("category")
    nullableStringAdapter.toJson(writer, value_.category)
    writer.name("additional")
    hashMapOfStringStringAdapter.toJson(writer, value_.additional)
    writer.endObject()
  }
}
