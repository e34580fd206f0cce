/*
 * Converts between a JSON object and a CategoryTopStoriesItem. The nested content object is handed
 * to the adapter for CategoryTopStoriesItem.Content, and the id goes to a nullable String adapter.
 * Unknown keys are skipped, and toJson writes content and then id.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Helps [Moshi] deserialise [CategoryTopStoriesItem].
 */
class CategoryTopStoriesItemJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryTopStoriesItem>() {
    /**
     * selectName returns 0 for content, 1 for id and -1 for any key not listed.
     */
    private val options = JsonReader.Options.of("content", "id")
    private val contentAdapter = moshi.adapter<CategoryTopStoriesItem.Content>(
        CategoryTopStoriesItem.Content::class.java,
        emptySet(), "content"
    )
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "id"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(CategoryTopStoriesItem)"
    }

    override fun fromJson(reader: JsonReader): CategoryTopStoriesItem? {
        reader.beginObject()
        var content: CategoryTopStoriesItem.Content? = null
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for content throws here, and the error names both the
                // property and the key.
                0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "content",
                    "content",
                    reader
                )
                1 -> id = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // If no content key was read, missingProperty throws. An absent id simply stays null.
        return CategoryTopStoriesItem(
            content ?: throw Util.missingProperty("content", "content", reader),
            id
        )
    }

    override fun toJson(writer: JsonWriter, item: CategoryTopStoriesItem?) {
        // A null item is rejected rather than written as JSON null.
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
