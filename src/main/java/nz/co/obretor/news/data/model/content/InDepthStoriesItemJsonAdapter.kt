/*
 * Converts InDepthStoriesItem to and from a JSON object that holds its story list under "contents"
 * and an optional identifier under "id". Reading walks the object's fields once, hands each known
 * field to a delegate adapter taken from the Moshi instance at construction, and builds the item
 * only after the object is closed. Writing always emits both keys in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util

class InDepthStoriesItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<InDepthStoriesItem>() {
    /**
     * The order of these names sets the indexes that selectName returns, so branch 0 is "contents"
     * and branch 1 is "id"; reordering them means renumbering the branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options
            .of("contents", "id")

    private val listOfStoryItemAdapter: JsonAdapter<List<StoryItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StoryItem::class.java),
            emptySet(), "content")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("InDepthStoriesItem").append(')')
        }

    override fun fromJson(reader: JsonReader): InDepthStoriesItem {
        var content_: List<StoryItem>? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for the list fails at once, while a repeated "contents"
                // key simply replaces the earlier value.
                0 -> content_ = listOfStoryItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "contents", reader)
                1 -> id = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The list is required, so an object that never contained "contents" fails here, after the
        // whole object has been consumed.
        return InDepthStoriesItem(
            content = content_ ?: throw Util.missingProperty("content", "contents", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: InDepthStoriesItem?) {
        // A null value is rejected rather than written as JSON null; callers needing that must use
        // the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents")
        listOfStoryItemAdapter.toJson(writer, value_.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
