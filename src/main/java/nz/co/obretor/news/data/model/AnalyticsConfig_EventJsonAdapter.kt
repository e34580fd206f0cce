/*
 * Converts AnalyticsConfig.Event to and from JSON, where "name" is required and "properties" is
 * optional. fromJson skips unknown keys and rejects a null or missing name. Its mask tracks only
 * the "properties" key and chooses between the plain constructor and a cached reflective defaults
 * constructor. toJson always writes both keys.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyticsConfig_EventJsonAdapter(moshi: Moshi) : JsonAdapter<AnalyticsConfig.Event>() {
    @Volatile
    private var constructorRef: Constructor<AnalyticsConfig.Event>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("name", "properties")
    /**
     * For a JSON null name this adapter yields null, which the read below turns into an error
     * instead of storing it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java, String::class.java,
                String::class.java
            ), emptySet(), "properties"
        )

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("AnalyticsConfig.Event").append(')')
    }

    override fun fromJson(reader: JsonReader): AnalyticsConfig.Event {
        var name: String? = null
        var properties: Map<String, String>? = null
        // Bit 2 is cleared once "properties" was read; otherwise its constructor default is used
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for "name" fails at once via unexpectedNull, while an absent
                    // "name" is caught only after the object ends.
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "name", "name",
                            reader
                        )
                }

                1 -> {
                    properties = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()
        // Name has no default, so only bit 1 is ever cleared, and 0xfffffffd means "properties"
        // was present. If it was absent, the mask stays -1, the defaults constructor runs and
        // properties takes its default.
        return if (mask == 0xfffffffd.toInt()) {
            AnalyticsConfig.Event(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                properties = properties
            )
        } else {
            // Cached after the first lookup; name must still be non-null here, and the mask and a
            // null marker follow the two fields.
            val localConstructor: Constructor<AnalyticsConfig.Event> = this.constructorRef
                ?: AnalyticsConfig.Event::class.java.getDeclaredConstructor(
                    String::class.java,
                    MutableMap::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                properties, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AnalyticsConfig.Event?) {
        // Null input throws; use nullSafe() to write an optional Event.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("properties")
        nullableMapOfStringStringAdapter.toJson(writer, value_.properties)
        writer.endObject()
    }

}
