/*
 * Converts VideoItem to and from JSON for Moshi. fromJson walks the object's keys and matches
 * "content" and "id" by their index in options. It hands each value to a sub-adapter fetched from
 * Moshi once, at construction, and skips any other key. toJson writes both keys on every call.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoItem>() {

    /**
     * The index of each name here is the number the when branches in fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content",
        "id"
    )

    private val contentAdapter: JsonAdapter<VideoItem.Content> =
        moshi.adapter(VideoItem.Content::class.java, emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = "GeneratedJsonAdapter(VideoItem)"

    override fun fromJson(reader: JsonReader): VideoItem {
        var content: VideoItem.Content? = null
        var id: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for content is rejected straight away. If content appears
                // twice, the last value wins.
                0 -> content = contentAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are consumed with their values, so extra fields in the feed do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // If the object never had a "content" key, this throws a missing-property error. A missing
        // id simply stays null.
        return VideoItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoItem?) {
        if (value == null) {
            // This adapter rejects a null VideoItem on write. Callers must wrap it to write nulls.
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
