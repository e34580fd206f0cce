/*
 * Converts LatestVideoItem to and from a JSON object with a nested "content" object and an
 * optional "id" string. Reading consumes the object's fields in any order, delegates the nested
 * block to the Content adapter obtained from Moshi, and only then builds the item. Writing emits
 * "content" before "id".
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class LatestVideoItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LatestVideoItem>() {
    /**
     * Index 0 is "content" and index 1 is "id", matching the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options
            .of("content", "id")

    private val contentAdapter: JsonAdapter<LatestVideoItem.Content> =
        moshi.adapter(LatestVideoItem.Content::class.java,
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("LatestVideoItem").append(')')
        }

    override fun fromJson(reader: JsonReader): LatestVideoItem {
        var content_: LatestVideoItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null "content" throws here, giving a different error from a key
                // that is absent altogether.
                0 -> content_ = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
                        "content", reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "content" never appeared, content_ is still null and missingProperty throws; "id" may
        // be absent and stays null.
        return LatestVideoItem(
            content = content_ ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: LatestVideoItem?) {
        // Writing a null item throws; only the nullSafe wrapper turns null into JSON null.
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
