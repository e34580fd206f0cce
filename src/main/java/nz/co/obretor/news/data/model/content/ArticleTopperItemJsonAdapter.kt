/*
 * Converts ArticleTopperItem to and from a JSON object with the keys content and id. It hands the
 * body to the Content adapter and the id to a nullable String adapter. ArticleTopperItem has no
 * default parameters to track, so fromJson keeps no mask and always calls the primary constructor
 * directly.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ArticleTopperItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArticleTopperItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

    private val contentAdapter: JsonAdapter<ArticleTopperItem.Content> =
        moshi.adapter(ArticleTopperItem.Content::class.java,
            emptySet(),
            "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java,
            emptySet(),
            "id")

    override fun toString(): String = StringBuilder(39).append("GeneratedJsonAdapter(").append("ArticleTopperItem").append(')').toString()

    override fun fromJson(reader: JsonReader): ArticleTopperItem {
        var content: ArticleTopperItem.Content? = null
        var id: String? = null
        reader.beginObject()
        while(reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A null content fails here with unexpectedNull, and an absent one fails with
                // missingProperty after the object ends. Unknown keys are skipped.
                0 ->
                    content = this.contentAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("content", "content", reader)
                // An absent id and a JSON null both leave id as null.
                1 ->
                    id = this.nullableStringAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        return ArticleTopperItem(
            content = content ?: throw Util.missingProperty("content",
                "content", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, item: ArticleTopperItem?) {
        // Null is rejected here; a null can be written only when this adapter is wrapped with
        // nullSafe().
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        this.contentAdapter.toJson(writer, item.content)
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, item.id)
        writer.endObject()
    }
}
