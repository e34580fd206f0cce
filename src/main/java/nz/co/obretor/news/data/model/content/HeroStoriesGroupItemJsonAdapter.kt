/*
 * Reads and writes HeroStoriesGroupItem as a JSON object with a required "content" object and an
 * optional "id" string. The nested object is handed to the Moshi adapter for
 * HeroStoriesGroupItem.Content. The item's type is neither read nor written, because the class
 * fixes it.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HeroStoriesGroupItemJsonAdapter : JsonAdapter<HeroStoriesGroupItem> {
    private val options: Options

    private val contentAdapter: JsonAdapter<HeroStoriesGroupItem.Content>

    private val nullableStringAdapter: JsonAdapter<String?>

    constructor(moshi: Moshi) {
        val options = Options.of(
            "content",
            "id"
        )
        this.options = options
        val contentAdapter = moshi.adapter<HeroStoriesGroupItem.Content>(
            HeroStoriesGroupItem.Content::class.java,
            emptySet(),
            "content"
        )
        this.contentAdapter = contentAdapter
        val nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "id"
        )
        this.nullableStringAdapter = nullableStringAdapter
    }

    override fun toString(): String {
        // 42 = 21 characters for the prefix, 20 for the type name and 1 for the closing
        // parenthesis.
        val sb = StringBuilder(42)
        sb.append("GeneratedJsonAdapter(").append("HeroStoriesGroupItem").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): HeroStoriesGroupItem {
        var content: HeroStoriesGroupItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once. A repeated key overwrites the earlier value.
                0 -> content = contentAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)
                // A missing id and a null id both leave id null.
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent content fails here with missingProperty, only after the whole object has been
        // consumed.
        return HeroStoriesGroupItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value: HeroStoriesGroupItem?) {
        // Null items are rejected. Callers that need them wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.name("id")
        // A null id is still passed to the string adapter, so whether it appears as JSON null
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
