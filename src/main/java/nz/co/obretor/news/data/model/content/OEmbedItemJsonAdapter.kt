/*
 * Converts OEmbedItem to and from a JSON object with the keys content and id. Reading walks the
 * object's names, hands content to the Content adapter and id to a nullable string adapter, and
 * builds the item only after the object is closed. Writing emits both keys in that same order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OEmbedItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OEmbedItem>() {
    /**
     * Index order matters: selectName returns 0 for content and 1 for id, which the when branches
     * in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")
    private val contentAdapter: JsonAdapter<OEmbedItem.Content> =
            moshi.adapter<OEmbedItem.Content>(OEmbedItem.Content::class.java,
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("OEmbedItem").append(')')
        }

    override fun fromJson(reader: JsonReader): OEmbedItem {
        var content: OEmbedItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for content fails at once; a repeated key just overwrites
                // the earlier value.
                0 -> content = contentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)

                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown name and its whole value, nested objects included, are consumed
                    // so that extra fields do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing content key is detected only here, after the whole object is read; a missing
        // id simply stays null.
        return OEmbedItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id)
    }

    /**
     * A null value throws, so callers needing null support wrap the adapter with nullSafe();
     * whether a null id appears as "id": null depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, `value`: OEmbedItem?) {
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
