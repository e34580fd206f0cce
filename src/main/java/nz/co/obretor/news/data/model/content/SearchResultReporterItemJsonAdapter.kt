/*
 * Converts a SearchResultReporterItem to and from a JSON object with the keys "type", "content"
 * and "id". The Moshi instance given to the constructor supplies one delegate adapter for each
 * field. fromJson collects the three values while walking the keys in whatever order they arrive,
 * and builds the item only after the object is closed. toJson writes the same three keys in a
 * fixed order. "type" and "content" must be present and non-null, while "id" may be missing or
 * null.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchResultReporterItemJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultReporterItem>() {
    /**
     * The key order here sets the index selectName returns (0 for "type", 1 for "content", 2 for
     * "id"), so reordering it means renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "id")
    private val typeAdapter: JsonAdapter<ContentItem.Type> =
        moshi.adapter(ContentItem.Type::class.java, emptySet(), "type")
    private val contentAdapter: JsonAdapter<SearchResultReporterItem.Content> =
        moshi.adapter(SearchResultReporterItem.Content::class.java, emptySet(), "content")
    /**
     * Declared nullable because "id" is the one field allowed to be null or missing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String {
        // The capacity 46 is the exact length of the result: 21 characters of prefix, 24 of class
        // name and 1 closing parenthesis.
        val sb =
            StringBuilder(46)
        sb.append("GeneratedJsonAdapter(").append("SearchResultReporterItem").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SearchResultReporterItem {
        reader.beginObject()
        var type: ContentItem.Type? = null
        var content: SearchResultReporterItem.Content? = null
        var id: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and the value of an unknown key are skipped, so extra fields
                    // in the payload are ignored and do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for "type" throws here at once, while a key that never
                // appears is only reported after the whole object is read.
                0 ->
                    type =
                        typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "type",
                            "type",
                            reader
                        )
                1 ->
                    content =
                        contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "content",
                            "content",
                            reader
                        )
                // If a key repeats, the later value overwrites the earlier one.
                2 -> id = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A missing "type" or "content" throws at this point, after endObject; a missing "id"
        // stays null.
        return SearchResultReporterItem(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: SearchResultReporterItem?
    ) {
        // Only non-null items can be written; callers with a nullable value must wrap the adapter
        // in nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        // The "id" name is always emitted; when the value is null, the writer's serializeNulls
        // setting decides whether it appears as an explicit null.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
