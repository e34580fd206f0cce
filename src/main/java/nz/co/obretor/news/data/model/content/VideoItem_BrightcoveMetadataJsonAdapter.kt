/*
 * Converts VideoItem.BrightcoveMetadata to and from JSON for Moshi. fromJson reads "description",
 * "tags" and "duration" into local variables, with the key chosen by its index in options, and
 * skips any other key. All three fields are optional, so absent keys leave null. toJson writes all
 * three names in a fixed order and maps the JSON key "tags" to the _tags property.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VideoItem_BrightcoveMetadataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VideoItem.BrightcoveMetadata>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "description",
        "tags",
        "duration"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")
    /**
     * A parameterized List<String> type makes Moshi decode each array element as a string, not as
     * an untyped value.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "_tags"
        )
    /**
     * The boxed Long type lets a JSON null or a missing duration be held as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "duration")

    override fun toString(): String = "GeneratedJsonAdapter(VideoItem.BrightcoveMetadata)"

    override fun fromJson(reader: JsonReader): VideoItem.BrightcoveMetadata {
        var description: String? = null
        var tags: List<String>? = null
        var duration: Long? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> description = nullableStringAdapter.fromJson(reader)
                1 -> tags = nullableListOfStringAdapter.fromJson(reader)
                // A repeated key overwrites the earlier value, so the last occurrence is the one
                // kept.
                2 -> duration = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The constructor gets only the values found. With an empty object {}, all three fields
        // are null.
        return VideoItem.BrightcoveMetadata(
            description = description,
            _tags = tags,
            duration = duration,
        )
    }

    override fun toJson(writer: JsonWriter, value: VideoItem.BrightcoveMetadata?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)

        // The JSON name is "tags" while the property is _tags, matching the @Json name on the
        // class.
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value._tags)

        writer.name("duration")
        nullableLongAdapter.toJson(writer, value.duration)

        writer.endObject()
    }
}
