/*
 * Reads and writes SocialVideoItem.Content as a JSON object with an optional title and a required
 * list of VideoItem under items. While parsing, a bit mask records which fields appeared. When
 * both appeared, the Kotlin constructor is called directly. Otherwise a reflectively found
 * constructor that takes the mask is used, so that absent parameters get their declared defaults.
 * That constructor is looked up on first need and reused afterwards.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SocialVideoItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<SocialVideoItem.Content>() {
    /**
     * The field is volatile so that a constructor cached by one thread is seen by other threads;
     * threads that race on the first lookup each store an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SocialVideoItem.Content>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("title", "items")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    private val listOfVideoItemAdapter: JsonAdapter<List<VideoItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, VideoItem::class.java), emptySet(), "items")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("SocialVideoItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): SocialVideoItem.Content {
        reader.beginObject()
        var title: String? = null
        var items: List<VideoItem>? = null
        // Bits still set mark constructor parameters absent from the JSON, which take their defaults
        var mask: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    items = listOfVideoItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
                            "items", reader)
                    // Clearing bit 1 records that items was present, just as clearing bit 0 above
                    // records title.
                    mask = mask and 2.inv()
                }
            }
        }

        reader.endObject()
        // Starting from -1, with all bits set, clearing bits 0 and 1 leaves -4, so this branch
        // runs only when both title and items were in the JSON.
        if (mask == -4) {
            return SocialVideoItem.Content(
                    title = title,
                    items = items as List<VideoItem>
            )
        }

        val localConstructor: Constructor<SocialVideoItem.Content> = constructorRef
                ?: SocialVideoItem.Content::class.java.getDeclaredConstructor(String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }

        // The trailing null fills the marker parameter. For example, a mask of -2 (title present,
        // items absent) keeps bit 1 set, so items takes its default.
        return localConstructor.newInstance(
                title,
                items,
                mask,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SocialVideoItem.Content?) {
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
