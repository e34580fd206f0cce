/*
 * Parses and writes TagListItem as a JSON object with the keys content, id and theme. The content
 * list is decoded by an adapter built from a parameterized List of TagListItem.Tag, so each
 * element goes through the Tag adapter Moshi resolves. id and theme share one nullable String
 * adapter. fromJson tracks in a mask whether theme was present, which decides between the direct
 * constructor and the cached synthetic defaults constructor.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [TagListItem].
 */
@Suppress("unused")
class TagListItemJsonAdapter(moshi: Moshi) : JsonAdapter<TagListItem>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "content",
        "id",
        "theme",
    )

    /**
     * Moshi needs the parameterized type to find the element adapter for Tag; a raw List would
     * carry no element type.
     */
    private val listOfTagAdapter: JsonAdapter<List<TagListItem.Tag>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, TagListItem.Tag::class.java),
            emptySet(),
            "content",
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<TagListItem>? = null

    /**
     * Capacity 33 matches the length of GeneratedJsonAdapter(TagListItem).
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("TagListItem").append(')')
    }

    override fun fromJson(reader: JsonReader): TagListItem {
        reader.beginObject()
        var maskInt = -1
        var content: List<TagListItem.Tag>? = null
        var id: String? = null
        var theme: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Content is required: a JSON null throws unexpectedNull here, and a missing
                    // key throws missingProperty after the loop. An empty array is accepted.
                    content = listOfTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                }
                1 -> id = nullableStringAdapter.fromJson(reader)
                2 -> {
                    theme = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 2 (theme) is ever cleared, so this holds exactly when theme was read, even if
        // its value was null.
        if (maskInt == 0xFFFFFFFB.toInt()) {
            content ?: throw Util.missingProperty("content", "content", reader)
            return TagListItem(content, id, theme)
        }
        val localConstructor: Constructor<TagListItem> = constructorRef ?: TagListItem::class.java.getDeclaredConstructor(
            List::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // Reached when theme was absent: mask -1 keeps bit 2 set, which tells the synthetic
        // constructor to apply theme's default of null. The last argument fills the marker slot.
        return localConstructor.newInstance(
            content ?: throw Util.missingProperty("content", "content", reader),
            id,
            theme,
            maskInt,
            null,
        )
    }

    /**
     * A null value throws, so callers that need nullable values must wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: TagListItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        listOfTagAdapter.toJson(writer, value.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("theme")
        nullableStringAdapter.toJson(writer, value.theme)
        writer.endObject()
    }
}
