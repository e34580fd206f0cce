/*
 * Reads and writes ReporterTopperItem as a JSON object with "content" and "id". It delegates the
 * nested Content object to the adapter that Moshi supplies for that type, and delegates id to a
 * nullable string adapter. Because content has no default, it must be present and non-null, or
 * parsing fails. Unknown keys are skipped so that extra server fields do not break parsing.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReporterTopperItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReporterTopperItem>() {

    private val options = JsonReader.Options.of("content", "id")

    private val contentAdapter = moshi.adapter<ReporterTopperItem.Content>(
        ReporterTopperItem.Content::class.java,
        emptySet(),
        "content"
    )

    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "id"
    )

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ReporterTopperItem").append(')')
    }

    override fun fromJson(reader: JsonReader): ReporterTopperItem {
        var content: ReporterTopperItem.Content? = null
        var id: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws at once. If the key is absent entirely, the
                    // missingProperty check below reports it.
                    content = contentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)
                }

                1 -> {
                    id = nullableStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // Both the name and its whole value, including any nested object or array,
                    // must be consumed to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The constructor is called directly, because this item has no defaulted parameters.
        return ReporterTopperItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, item: ReporterTopperItem?) {
        // A null item cannot be written. Callers needing null support must wrap the adapter with
        // nullSafe().
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("content")
        contentAdapter.toJson(writer, item.content)

        writer.name("id")
        // A null id goes through nullValue, so whether the name is written depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, item.id)

        writer.endObject()
    }
}
