/*
 * Converts DeepLinkConfig to and from JSON with Moshi streaming calls. Because every property is
 * required and non-null, fromJson needs no bit mask. It collects values into nullable locals,
 * fails if any stayed null, and then calls the constructor directly. toJson writes the three keys
 * in a fixed order and rejects a null value.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class DeepLinkConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeepLinkConfig>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "regex", "priority")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "priority")

    override fun fromJson(reader: JsonReader): DeepLinkConfig {
        var name: String? = null
        var regex: String? = null
        var priority: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null fails here at once with unexpectedNull, while an absent key is
            // caught only after endObject.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                1 -> regex = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("regex", "regex", reader)

                2 -> priority = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("priority", "priority", reader)

                -1 -> {
                    // Unrecognised keys and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Checks run in the order name, regex, priority, so only the first missing key is
        // reported.
        when {
            name == null -> throw Util.missingProperty("name", "name", reader)
            regex == null -> throw Util.missingProperty("regex", "regex", reader)
            priority == null -> throw Util.missingProperty("priority", "priority", reader)
        }

        return DeepLinkConfig(name, regex, priority)
    }

    /**
     * A null config is not written as JSON null; callers must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, config: DeepLinkConfig?) {
        if (config == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, config.name)

        writer.name("regex")
        stringAdapter.toJson(writer, config.regex)

        writer.name("priority")
        intAdapter.toJson(writer, config.priority)

        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DeepLinkConfig").append(')')
    }
}
