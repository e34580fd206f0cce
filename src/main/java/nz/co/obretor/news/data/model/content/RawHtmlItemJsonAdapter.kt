/*
 * Converts RawHtmlItem to and from a JSON object holding content and id. fromJson gathers the two
 * values in any key order, passing content to the RawHtmlItem.Content adapter and id to a nullable
 * string adapter, then checks for content and constructs the item once the object ends. toJson
 * writes the same two keys, content first.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RawHtmlItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RawHtmlItem>() {
    /**
     * The listed order fixes the indices returned by selectName: 0 is content, 1 is id, and -1
     * means any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")
    private val contentAdapter: JsonAdapter<RawHtmlItem.Content> =
            moshi.adapter<RawHtmlItem.Content>(RawHtmlItem.Content::class.java,
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("RawHtmlItem").append(')')
        }

    override fun fromJson(reader: JsonReader): RawHtmlItem {
        var content: RawHtmlItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit null for content throws unexpectedNull at once; a later duplicate key
                // replaces the earlier value.
                0 -> content = contentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)

                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are passed over with their full values so the loop resumes at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent content key throws missingProperty only at this point; an absent id yields
        // null.
        return RawHtmlItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id)
    }

    /**
     * A null item throws unless the adapter is wrapped with nullSafe(); how a null id is written
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, `value`: RawHtmlItem?) {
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
