/*
 * Reads and writes LiveVideoItem as a JSON object with the keys content and id. The nested object
 * goes to the Content adapter fetched from the shared Moshi instance, and the id goes to a
 * nullable string adapter. fromJson accepts the keys in any order and skips unknown ones before
 * building the item, while toJson always writes both keys.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.content.LiveVideoItem.Content

class LiveVideoItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveVideoItem>() {
    /**
     * Position in this list is what selectName returns: 0 for content, 1 for id, and -1 for any
     * other key.
     */
    private val options: Options = Options.of("content", "id")
    private val contentAdapter: JsonAdapter<Content> = moshi.adapter<Content>(
        Content::class.java, emptySet(),
        "content"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "id"
    )

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LiveVideoItem").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveVideoItem {
        var content: Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null content fails at once, while a missing key is caught after the
                // loop; a repeated key keeps its last value.
                0 -> content = contentAdapter.fromJson(
                    reader
                ) ?: throw Util.unexpectedNull(
                    "content", "content",
                    reader
                )
                1 -> id = nullableStringAdapter.fromJson(
                    reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Content is mandatory, so an object lacking it throws instead of producing an item; id
        // simply stays null when absent.
        return LiveVideoItem(
            content
                ?: throw Util.missingProperty(
                    "content", "content",
                    reader
                ), id
        )
    }

    override fun toJson(writer: JsonWriter, value_: LiveVideoItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value_.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
