/*
 * Converts LiveblogArticleTopperItem to and from a JSON object with the keys content and id. The
 * nested content object goes to Moshi's adapter for Content, and id goes to a nullable String
 * adapter. Both adapters are fetched once at construction and reused for every read and write.
 * Reading requires content, while id may be absent or null.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
public class LiveblogArticleTopperItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveblogArticleTopperItem>() {
    /**
     * The key order here fixes the indices that selectName returns: content is 0 and id is 1, and
     * -1 means any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content",
        "id")

    private val contentAdapter: JsonAdapter<LiveblogArticleTopperItem.Content> =
        moshi.adapter(LiveblogArticleTopperItem.Content::class.java, emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")

    public override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("LiveblogArticleTopperItem").append(')') }

    public override fun fromJson(reader: JsonReader): LiveblogArticleTopperItem {
        var content: LiveblogArticleTopperItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    content = contentAdapter.fromJson(reader)
                    // A JSON null for content is rejected at once rather than kept, because the
                    // constructor takes a non-null Content.
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content", reader)
                    }
                }
                1 -> {
                    id = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the content key never appeared, content is still null here and missingProperty
        // throws. A missing id simply gives null.
        return LiveblogArticleTopperItem(
            content = content ?: throw Util.missingProperty("content", "content", reader),
            id = id
        )
    }

    /**
     * Always writes both names. A null id goes through the nullable adapter, so the writer's null
     * setting decides how it appears in the output.
     */
    public override fun toJson(writer: JsonWriter, value_: LiveblogArticleTopperItem?): Unit {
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
