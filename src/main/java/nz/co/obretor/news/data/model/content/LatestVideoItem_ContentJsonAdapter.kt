/*
 * Converts LatestVideoItem.Content to and from JSON with an optional "title" and an "items" list.
 * While reading, mask0 records which fields were present: it starts with every bit set and each
 * field clears its own bit. When both fields arrived, the primary constructor is called directly.
 * Otherwise a reflective constructor receives the mask, and the set bits make Kotlin use each
 * missing parameter's default value.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class LatestVideoItem_ContentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LatestVideoItem.Content>() {
    private val options: JsonReader.Options =
        JsonReader.Options
            .of("title", "items")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val listOfVideoItemAdapter: JsonAdapter<List<VideoItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, VideoItem::class.java),
            emptySet(), "items")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("LatestVideoItem.Content").append(')')
        }

    /**
     * The default-argument constructor is looked up once and cached; Volatile makes a stored
     * reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<LatestVideoItem.Content>? = null

    override
    fun fromJson(reader: JsonReader): LatestVideoItem.Content {
        var title: String? = null
        var items: List<VideoItem>? = null
        // Bit 0 tracks title and bit 1 tracks items; a set bit means the field was not read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Title is cleared as present even when its value is JSON null, so an explicit
                    // null is kept instead of the default.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // Items may be absent, which yields an empty list, but an explicit null is
                    // rejected.
                    items = listOfVideoItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("items", "items", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, so this branch runs only when both keys were
        // read; the cast of items then holds, because bit 1 is cleared only after items is
        // assigned.
        return if (mask0 == 0xfffffffc.toInt()) {
            LatestVideoItem.Content(
                title = title,
                items = items as List<VideoItem>
            )
        } else {
            // Example: with only "items" present, mask0 is 0xfffffffd, bit 0 stays set, and the
            // constructor gives title its default of null.
            val flags = mask0
            val localConstructor: Constructor<LatestVideoItem.Content> =
                this.constructorRef ?:
                    LatestVideoItem.Content::class.java.getDeclaredConstructor(String::class.java,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                title,
                items,
                flags,
                null
            )
        }
    }

    /**
     * Both keys are always written, including a null title.
     */
    override fun toJson(writer: JsonWriter, value_: LatestVideoItem.Content?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("items")
        listOfVideoItemAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
