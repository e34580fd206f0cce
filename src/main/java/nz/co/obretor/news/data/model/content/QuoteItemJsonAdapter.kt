/*
 * Converts QuoteItem to and from a JSON object with the keys content and id. fromJson collects
 * both values while walking the object, passing content to the QuoteItem.Content adapter, and
 * constructs the item only after endObject; toJson writes content first and id second.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QuoteItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QuoteItem>() {
    /**
     * selectName maps content to 0 and id to 1, and unknown names to -1, matching the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")
    private val contentAdapter: JsonAdapter<QuoteItem.Content> =
            moshi.adapter<QuoteItem.Content>(QuoteItem.Content::class.java,
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("QuoteItem").append(')')
        }

    override fun fromJson(reader: JsonReader): QuoteItem {
        var content: QuoteItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A content key whose value is JSON null throws here; if the key appears twice,
                // the later value wins.
                0 -> content = contentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)

                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both name and value keeps the reader aligned on the next key
                    // whatever the unknown value's shape.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // content is required, so an object without that key throws missingProperty; id is
        // optional and stays null when absent.
        return QuoteItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id)
    }

    /**
     * Null input throws; use nullSafe() to allow it. A null id is handed to the string adapter, so
     * its output follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, `value`: QuoteItem?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
