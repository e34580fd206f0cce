/*
 * Reads and writes SearchResultStoryItem as a JSON object with the keys type, content and id. It
 * hands each value to an adapter that Moshi resolves once, when this adapter is built. type and
 * content must appear with non-null values, while id may be absent or null. Keys it does not know
 * are skipped on read and never written.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchResultStoryItemJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultStoryItem>() {

    /**
     * The key order here sets the index that selectName returns, so it must match the branches in
     * fromJson (type is 0, content is 1, id is 2).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content", "id")

    private val typeAdapter: JsonAdapter<ContentItem.Type> = moshi.adapter(ContentItem.Type::class.java, emptySet(), "type")

    private val contentAdapter: JsonAdapter<SearchResultStoryItem.Content> = moshi.adapter(SearchResultStoryItem.Content::class.java, emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * The capacity of 43 is the exact length of the text built below.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("SearchResultStoryItem").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchResultStoryItem? {
        var type: ContentItem.Type? = null
        var content: SearchResultStoryItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails right away, before the rest of
                // the object is read.
                0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                // id has no presence check, so an absent key and an explicit null both leave it
                // null.
                2 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that never appeared is only found out here, after endObject. The error is
        // missingProperty, not unexpectedNull.
        return SearchResultStoryItem(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchResultStoryItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("content")
        contentAdapter.toJson(writer, value_.content)
        // The id key is always written. Whether a null id appears in the output depends on the
        // writer's serializeNulls setting.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
