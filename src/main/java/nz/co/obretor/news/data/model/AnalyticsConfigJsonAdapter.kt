/*
 * Converts AnalyticsConfig to and from JSON. fromJson reads "baseProperties" and "events" in any
 * order and skips other keys. A two-bit mask of seen keys chooses either the plain constructor or
 * a cached reflective defaults constructor. Event values are parsed through whichever Event
 * adapter the given Moshi returns, and toJson always writes both keys.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyticsConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyticsConfig>() {
    @Volatile
    private var constructorRef: Constructor<AnalyticsConfig>? = null

    /**
     * Index 0 is "baseProperties" and 1 is "events"; the when branches match these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "baseProperties", "events"
    )
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java,
                String::class.java
            ), emptySet(), "baseProperties"
        )
    private val nullableMapOfStringEventAdapter: JsonAdapter<Map<String, AnalyticsConfig.Event>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java,
                AnalyticsConfig.Event::class.java
            ), emptySet(), "events"
        )

    /**
     * 37 = 21 characters of "GeneratedJsonAdapter(" + 15 of "AnalyticsConfig" + 1 for ")".
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("AnalyticsConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): AnalyticsConfig {
        var baseProperties: Map<String, String>? = null
        var events: Map<String, AnalyticsConfig.Event>? = null
        // Each cleared bit marks a property that was read; set bits take the constructor default
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null still clears the bit, so the field is built as null rather than
                    // defaulted, which here gives the same value.
                    baseProperties = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    events = nullableMapOfStringEventAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has both low bits cleared, so both keys were seen. With only "events", the
        // mask is -1 and ~2 = 0xfffffffd, so the defaults constructor fills baseProperties from
        // its default.
        return if (mask == 0xfffffffc.toInt()) {
            AnalyticsConfig(
                baseProperties = baseProperties,
                events = events
            )
        } else {
            // Cached in the volatile field after the first lookup; the mask goes in as the int
            // argument and null as the marker.
            val localConstructor: Constructor<AnalyticsConfig> = this.constructorRef
                ?: AnalyticsConfig::class.java.getDeclaredConstructor(
                    MutableMap::class.java,
                    MutableMap::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(baseProperties, events, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: AnalyticsConfig?) {
        // Null input throws; wrap the adapter with nullSafe() to write an optional value.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("baseProperties")
        nullableMapOfStringStringAdapter.toJson(writer, value_.baseProperties)
        writer.name("events")
        nullableMapOfStringEventAdapter.toJson(writer, value_.events)
        writer.endObject()
    }

}
