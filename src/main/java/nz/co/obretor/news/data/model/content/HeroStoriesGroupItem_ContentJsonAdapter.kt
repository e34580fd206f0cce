/*
 * Maps HeroStoriesGroupItem.Content to and from a JSON object whose "contents" key holds an array
 * of StoryItem, using a list adapter built once in the constructor. fromJson records in a bitmask
 * whether that key appeared. If it did, the plain constructor is used. Otherwise the reflective
 * default-argument constructor, cached in constructorRef, lets stories fall back to its empty
 * list.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HeroStoriesGroupItem_ContentJsonAdapter : JsonAdapter<HeroStoriesGroupItem.Content> {
    @Volatile
    private var constructorRef: Constructor<HeroStoriesGroupItem.Content>? = null

    private val options: Options

    private val listOfStoryItemAdapter: JsonAdapter<List<StoryItem>>

    constructor(moshi: Moshi) {
        val options = Options.of(
            "contents"
        )
        this.options = options
        // In Kotlin, MutableList and List both map to java.util.List, so this requests a
        // List<StoryItem> adapter. That adapter converts each element with the StoryItem adapter.
        val listOfStoryItemAdapter = moshi.adapter<List<StoryItem>>(
            Types.newParameterizedType(
                MutableList::class.java,
                StoryItem::class.java
            ),
            emptySet(),
            "stories"
        )
        this.listOfStoryItemAdapter = listOfStoryItemAdapter
    }

    override fun toString(): String {
        // 50 = 21 prefix characters, 28 for the type name and 1 for the parenthesis.
        val sb = StringBuilder(50)
        sb.append("GeneratedJsonAdapter(").append("HeroStoriesGroupItem.Content").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): HeroStoriesGroupItem.Content {
        var stories: List<StoryItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for contents fails instead of falling back to the empty
                    // default.
                    stories = listOfStoryItemAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("stories", "contents", reader)
                    mask0 = mask0 and (0x00000001.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // ~1 means contents was read and was non-null, which is what makes the cast below hold.
        return if (mask0 == (0x00000001.inv())) {
            @Suppress("UNCHECKED_CAST")
            HeroStoriesGroupItem.Content(
                stories = stories as List<StoryItem>
            )
        } else {
            val localConstructorRef = this.constructorRef
            // For {}, the mask stays -1 with bit 0 set, so this constructor substitutes
            // emptyList() for the null that is passed in.
            val tmpConstructor =
            localConstructorRef ?: HeroStoriesGroupItem.Content::class.java.getDeclaredConstructor(List::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            tmpConstructor.newInstance(
                stories,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: HeroStoriesGroupItem.Content?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents")
        listOfStoryItemAdapter.toJson(writer, value.stories)
        writer.endObject()
    }
}
