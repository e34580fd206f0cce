/*
 * Reads and writes ImageItem as a JSON object with a required "content" object, passed to the
 * ImageItem.Content adapter, and an optional "id" string. Unknown keys are skipped. The type
 * inherited from ContentItem is neither read nor written.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageItemJsonAdapter : JsonAdapter<ImageItem> {
    private val options: Options

    private val contentAdapter: JsonAdapter<ImageItem.Content>

    private val nullableStringAdapter: JsonAdapter<String?>

    constructor(moshi: Moshi) {
        val options = Options.of(
            "content",
            "id"
        )
        this.options = options
        val contentAdapter = moshi.adapter<ImageItem.Content>(
            ImageItem.Content::class.java,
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
        // 31 = 21 characters for the prefix, 9 for the type name and 1 for the parenthesis.
        val sb = StringBuilder(31)
        sb.append("GeneratedJsonAdapter(").append("ImageItem").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ImageItem {
        var content: ImageItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Null content throws unexpectedNull at once. A repeated key keeps the last value.
                0 -> content = contentAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("content", "content", reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes any nested objects and arrays under an unknown key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing content throws missingProperty. id stays null when it is absent.
        return ImageItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value: ImageItem?) {
        // Writing a null item throws. Wrap the adapter with nullSafe() to allow null items.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.name("id")
        // A null id goes through the string adapter, so its output depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
