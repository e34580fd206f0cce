/*
 * Converts NestedBulletListItem to and from a JSON object with a required "content" array of
 * NestedBulletItem and an optional "id" string. fromJson gathers both keys and then calls the
 * constructor directly, because neither parameter has a default. toJson writes the two keys in the
 * same order and throws on a null item.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NestedBulletListItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NestedBulletListItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("content", "id")

    private val listOfNestedBulletItemAdapter: JsonAdapter<List<NestedBulletItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, NestedBulletItem::class.java),
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Capacity 42 equals the length of the built string.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("NestedBulletListItem")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): NestedBulletListItem {
        var content: List<NestedBulletItem>? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Decoding of each element goes to the adapter Moshi supplies for
                    // NestedBulletItem. A null array fails here with unexpectedNull, while a
                    // missing key fails after endObject with missingProperty.
                    content = listOfNestedBulletItemAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
                // A missing id and a null id both give null. If the key repeats, the last value
                // read wins.
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NestedBulletListItem(
                content = content ?: throw Util.missingProperty("content", "content", reader),
                id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: NestedBulletListItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        listOfNestedBulletItemAdapter.toJson(writer, value_.content)

        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)

        writer.endObject()
    }

    }
