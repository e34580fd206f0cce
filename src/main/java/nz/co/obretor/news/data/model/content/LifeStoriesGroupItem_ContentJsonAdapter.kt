/*
 * Converts LifeStoriesGroupItem.Content to and from JSON, mapping the "contents" key to the
 * stories property. While reading, mask0 starts at -1 and loses bit 0 once "contents" is read.
 * With the key present, the primary constructor is called; without it, a cached reflective
 * constructor receives the mask, and the set bit makes Kotlin substitute the default empty list.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class LifeStoriesGroupItem_ContentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LifeStoriesGroupItem.Content>() {
    private val options: JsonReader.Options =
        JsonReader.Options
            .of("contents")

    private val listOfStoryItemAdapter: JsonAdapter<List<StoryItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StoryItem::class.java),
            emptySet(), "stories")

    override fun toString(): String = buildString(50) {
            append("GeneratedJsonAdapter(").append("LifeStoriesGroupItem.Content").append(')')
        }

    /**
     * Caches the reflective default-argument constructor after its first lookup; Volatile
     * publishes the stored reference to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<LifeStoriesGroupItem.Content>? = null

    override
    fun fromJson(reader: JsonReader): LifeStoriesGroupItem.Content {
        var stories: List<StoryItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An absent "contents" key falls back to the default, but an explicit null
                    // fails here.
                    stories = listOfStoryItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("stories", "contents", reader)
                    // 0xfffffffe is -1 with bit 0 cleared, marking stories as read.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equality means "contents" was read, so stories is non-null and the cast holds.
        return if (mask0 == 0xfffffffe.toInt()) {
            LifeStoriesGroupItem.Content(
                stories = stories as List<StoryItem>
            )
        } else {
            // Here mask0 is still -1, so bit 0 is set and the constructor replaces the passed null
            // stories with an empty list.
            val flags = mask0
            val localConstructor: Constructor<LifeStoriesGroupItem.Content> =
                this.constructorRef ?:
                    LifeStoriesGroupItem.Content::class.java.getDeclaredConstructor(List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                stories,
                flags,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: LifeStoriesGroupItem.Content?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The JSON key is "contents" even though the property is named stories, matching what
        // fromJson reads.
        writer.name("contents")
        listOfStoryItemAdapter.toJson(writer, value_.stories)
        writer.endObject()
    }
}
