/*
 * Reads and writes CategoryTopStoriesItem.Content, mapping seven JSON keys to its properties; the
 * contents key fills stories with a list of StoryItem. fromJson tracks in a bit mask which of the
 * properties with defaults were read. It then builds the object either through the plain
 * constructor or through Kotlin's synthetic default constructor, which is found by reflection and
 * cached in constructorRef after first use. toJson writes all seven keys in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryTopStoriesItem_ContentJsonAdapter(moshi: Moshi) :
    JsonAdapter<CategoryTopStoriesItem.Content>() {
    private val options = JsonReader.Options.of(
        "title",
        "sectionId",
        "badgeColour",
        "rightAlignedImageUrl",
        "fullscreenImageUrl",
        "contents",
        "theme"
    )
    /**
     * One String adapter serves all six string properties, and only the list has its own adapter.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "title"
    )
    /**
     * Each element of contents is read and written by the adapter that Moshi resolves for
     * StoryItem.
     */
    private val listOfStoryItemAdapter = moshi.adapter<List<StoryItem>>(
        Types.newParameterizedType(
            List::class.java,
            StoryItem::class.java
        ),
        emptySet(), "stories"
    )
    /**
     * Volatile so that a constructor cached by one thread is visible to others. Concurrent first
     * reads may look it up twice and store the same value.
     */
    @Volatile private var constructorRef:
            Constructor<CategoryTopStoriesItem.Content>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(CategoryTopStoriesItem.Content)"
    }

    override fun fromJson(reader: JsonReader): CategoryTopStoriesItem.Content? {
        reader.beginObject()
        // All bits start set. Reading a property that has a default clears that property's bit,
        // but badgeColour's bit 2 is never cleared.
        var mask0 = -1
        var title: String? = null
        var sectionId: String? = null
        var fullscreenImageUrl: String? = null
        var rightAlignedImageUrl: String? = null
        var badgeColour: String? = null
        var stories: List<StoryItem>? = null
        var theme: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sectionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                // badgeColour clears no bit, and if its key is absent it is passed on as null.
                2 -> badgeColour = nullableStringAdapter.fromJson(reader)
                3 -> {
                    rightAlignedImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    fullscreenImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // A JSON null for contents throws here instead of falling back to the empty
                    // list default.
                    stories = listOfStoryItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "stories",
                        "contents", reader
                    )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    theme = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff84 is -1 with bits 0, 1, 3, 4, 5 and 6 cleared, so it matches only when every
        // key with a default was present. The cast on stories holds because bit 5 is cleared only
        // after a non-null list was read.
        return if (mask0 == 0xffffff84.toInt()) {
            CategoryTopStoriesItem.Content(
                title, sectionId, badgeColour,
                rightAlignedImageUrl, fullscreenImageUrl, stories as List<StoryItem>,
                theme
            )
        } else {
            // For example, JSON holding just title and contents gives mask 0xffffffde. The
            // reflective path then runs, and the set bits for sectionId, the two image URLs and
            // theme make the synthetic constructor use their declared defaults.
            val localConstructor: Constructor<CategoryTopStoriesItem.Content> =
                this.constructorRef ?: CategoryTopStoriesItem.Content::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    List::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                title, sectionId, badgeColour, rightAlignedImageUrl,
                fullscreenImageUrl, stories, theme, mask0, null
            )
        }
    }

    /**
     * Like the read path, a null content is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, content: CategoryTopStoriesItem.Content?) {
        if (content == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, content.title)
        writer.name("sectionId")
        nullableStringAdapter.toJson(writer, content.sectionId)
        writer.name("badgeColour")
        nullableStringAdapter.toJson(writer, content.badgeColour)
        writer.name("rightAlignedImageUrl")
        nullableStringAdapter.toJson(writer, content.rightAlignedImageUrl)
        writer.name("fullscreenImageUrl")
        nullableStringAdapter.toJson(writer, content.fullscreenImageUrl)
        writer.name("contents")
        listOfStoryItemAdapter.toJson(writer, content.stories)
        writer.name("theme")
        nullableStringAdapter.toJson(writer, content.theme)
        writer.endObject()
    }
}
