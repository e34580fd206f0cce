/*
 * Reads and writes SocialVideoItem as a JSON object with a required content field and an optional
 * id string. Both field adapters are obtained once, at construction, from the supplied Moshi
 * instance. The nested content object is handled by whatever adapter Moshi returns for
 * SocialVideoItem.Content.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SocialVideoItemJsonAdapter(moshi: Moshi) : JsonAdapter<SocialVideoItem>() {
    /**
     * The order of these names matters: selectName returns 0 for content and 1 for id, which
     * matches the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

    private val contentAdapter: JsonAdapter<SocialVideoItem.Content> =
            moshi.adapter(SocialVideoItem.Content::class.java, emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "id")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SocialVideoItem").append(')')
    }

    override fun fromJson(reader: JsonReader): SocialVideoItem {
        reader.beginObject()
        var content: SocialVideoItem.Content? = null
        var id: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit JSON null for content fails here, while a missing content key is
                // only reported after the loop; if a key is repeated, its last value wins.
                0 -> content = contentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("content", "content", reader)

                1 -> id = nullableStringAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        return SocialVideoItem(
                content = content ?: throw Util.missingProperty("content", "content", reader),
                id = id
        )
    }

    /**
     * Both names are always written, including id when its value is null.
     */
    override fun toJson(writer: JsonWriter, value_: SocialVideoItem?) {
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
