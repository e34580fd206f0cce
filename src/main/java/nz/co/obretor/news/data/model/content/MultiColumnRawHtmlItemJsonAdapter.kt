/*
 * Converts MultiColumnRawHtmlItem to and from a JSON object with a required "content" array of
 * RawHtmlItem and an optional "id" string. fromJson collects both keys and builds the item
 * directly, because no parameter has a default. toJson writes both keys back in the same order and
 * throws on a null item.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MultiColumnRawHtmlItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MultiColumnRawHtmlItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

    private val listOfRawHtmlItemAdapter: JsonAdapter<List<RawHtmlItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, RawHtmlItem::class.java),
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Capacity 44 equals the length of the built string.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MultiColumnRawHtmlItem")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): MultiColumnRawHtmlItem {
        var content: List<RawHtmlItem>? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null content fails at once with unexpectedNull. An absent
                    // content is only caught after endObject, and then fails with missingProperty.
                    content = listOfRawHtmlItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                // A missing id and a null id both give null. If a key repeats, the last value read
                // wins.
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MultiColumnRawHtmlItem(
                content = content ?: throw Util.missingProperty("content", "content", reader),
                id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: MultiColumnRawHtmlItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        listOfRawHtmlItemAdapter.toJson(writer, value_.content)

        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)

        writer.endObject()
    }

    }
