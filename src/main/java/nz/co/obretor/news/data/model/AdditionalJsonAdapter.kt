/*
 * Converts Additional to and from JSON with a streaming reader and writer. fromJson walks the
 * object once and hands each known key to its nested adapter by the key's index in options. It
 * records in a bit mask which keys appeared, and the mask then picks either the plain constructor
 * or a reflective defaults constructor that is looked up once and cached. toJson writes the five
 * keys in a fixed order and uses the same AnalyticsConfig adapter for both analytics keys.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdditionalJsonAdapter(moshi: Moshi) : JsonAdapter<Additional>() {
    @Volatile
    private var constructorRef: Constructor<Additional>? = null

    /**
     * The order here fixes the indices that selectName returns, 0 for "adKeys" up to 4 for
     * "fromLocation", and the when branches below rely on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "adKeys", "analytics", "analyticsGa4", "search", "fromLocation"
    )
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java,
                String::class.java
            ), emptySet(), "adKeys"
        )
    private val nullableAnalyticsConfigAdapter: JsonAdapter<AnalyticsConfig?> =
        moshi.adapter(AnalyticsConfig::class.java, emptySet(), "legacyAnalyticsConfig")
    private val nullableSearchConfigAdapter: JsonAdapter<SearchConfig?> =
        moshi.adapter(SearchConfig::class.java, emptySet(), "searchConfig")
    private val nullableFromLocationAdapter: JsonAdapter<FromLocation?> =
        moshi.adapter(FromLocation::class.java, emptySet(), "fromLocation")

    /**
     * Capacity 32 is exactly the length of "GeneratedJsonAdapter(Additional)": 21 + 10 + 1
     * characters.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Additional").append(')')
    }

    override fun fromJson(reader: JsonReader): Additional {
        var adKeys: Map<String, String>? = null
        var legacyAnalyticsConfig: AnalyticsConfig? = null
        var analyticsConfig: AnalyticsConfig? = null
        var searchConfig: SearchConfig? = null
        var fromLocation: FromLocation? = null

        // Each cleared bit marks a property that was read; set bits take the constructor default
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their whole values, so extra fields
                    // do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // The bit is cleared even for a JSON null, so an explicit null counts as
                    // present; a repeated key overwrites the earlier value.
                    adKeys = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    legacyAnalyticsConfig = nullableAnalyticsConfigAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    analyticsConfig = nullableAnalyticsConfigAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    searchConfig = nullableSearchConfigAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    fromLocation = nullableFromLocationAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has the low five bits cleared, meaning every key appeared. For example, if
        // only "adKeys" and "search" appear, the mask is -1 and ~1 and ~8 = 0xfffffff6, so the
        // defaults constructor runs and the other three fields take their declared defaults.
        return if (mask == 0xffffffe0.toInt()) {
            Additional(
                adKeys = adKeys,
                legacyAnalyticsConfig = legacyAnalyticsConfig,
                analyticsConfig = analyticsConfig,
                searchConfig = searchConfig,
                fromLocation = fromLocation
            )
        } else {
            // The constructor is looked up on first need and kept in the volatile field. The extra
            // int carries the mask, whose set bits mark the parameters to default, and the marker
            // argument is passed as null.
            val localConstructor: Constructor<Additional> = this.constructorRef
                ?: Additional::class.java.getDeclaredConstructor(
                    MutableMap::class.java,
                    AnalyticsConfig::class.java, AnalyticsConfig::class.java,
                    SearchConfig::class.java,
                    FromLocation::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                adKeys, legacyAnalyticsConfig, analyticsConfig, searchConfig,
                fromLocation, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Additional?) {
        // Only non-null values are accepted; an optional Additional must go through nullSafe(), as
        // the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adKeys")
        nullableMapOfStringStringAdapter.toJson(writer, value_.adKeys)

        writer.name("analytics")
        nullableAnalyticsConfigAdapter.toJson(writer, value_.legacyAnalyticsConfig)

        writer.name("analyticsGa4")
        nullableAnalyticsConfigAdapter.toJson(writer, value_.analyticsConfig)

        writer.name("search")
        nullableSearchConfigAdapter.toJson(writer, value_.searchConfig)

        writer.name("fromLocation")
        nullableFromLocationAdapter.toJson(writer, value_.fromLocation)
        writer.endObject()
    }

}
