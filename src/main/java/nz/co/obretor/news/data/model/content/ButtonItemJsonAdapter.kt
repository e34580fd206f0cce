/*
 * Converts between a JSON object and a ButtonItem in both directions. The nested content object
 * goes to Moshi's adapter for ButtonItem.Content, and the id goes to a nullable String adapter.
 * fromJson accepts keys in any order and skips unknown ones, while toJson always writes content
 * and then id.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Helps [Moshi] deserialise [ButtonItem].
 */
class ButtonItemJsonAdapter(moshi: Moshi) : JsonAdapter<ButtonItem>() {
    /**
     * The order of the keys here sets the indexes that selectName returns: 0 for content, 1 for id
     * and -1 for any other key.
     */
    private val options = JsonReader.Options.of("content", "id")
    private val contentAdapter = moshi.adapter<ButtonItem.Content>(
        ButtonItem.Content::class.java,
        emptySet(),
        "content"
    )
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "id"
    )

    override fun toString() = "GeneratedJsonAdapter(ButtonItem)"

    override fun fromJson(reader: JsonReader): ButtonItem? {
        reader.beginObject()
        var content: ButtonItem.Content? = null
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A content value that is present but null fails at once, while an absent content
                // key is caught after the loop by missingProperty.
                0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "content", "content",
                    reader
                )
                // A null or absent id leaves id as null.
                1 -> id = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ButtonItem(content ?: throw Util.missingProperty("content", "content", reader), id)
    }

    override fun toJson(writer: JsonWriter, item: ButtonItem?) {
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, item.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, item.id)
        writer.endObject()
    }
}
