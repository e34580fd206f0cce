/*
 * Converts TagListItem.Tag to and from a JSON object in which the tagId key maps to the id
 * property and the title key maps to title. Both values are optional strings, read and written by
 * one shared adapter. fromJson records in two mask bits which keys appeared. It uses the direct
 * constructor only when both did; otherwise the cached synthetic constructor fills in the
 * defaults.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [TagListItem.Tag].
 */
@Suppress("unused")
class TagListItem_TagJsonAdapter(moshi: Moshi) : JsonAdapter<TagListItem.Tag>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "tagId",
        "title",
    )

    /**
     * The name id only labels error messages; the JSON key is tagId, which comes from options.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    @Volatile
    private var constructorRef: Constructor<TagListItem.Tag>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("TagListItem.Tag").append(')')
    }

    override fun fromJson(reader: JsonReader): TagListItem.Tag {
        reader.beginObject()
        // Bit 0 marks tagId and bit 1 marks title; both start set, meaning use the default.
        var maskInt = -1
        var id: String? = null
        var title: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFD.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFFC means both bits were cleared. With only title present the mask is 0xFFFFFFFE,
        // so id takes its default of null through the reflective path.
        if (maskInt == 0xFFFFFFFC.toInt()) {
            return TagListItem.Tag(id, title)
        }
        val localConstructor: Constructor<TagListItem.Tag> = constructorRef ?: TagListItem.Tag::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        return localConstructor.newInstance(
            id,
            title,
            maskInt,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: TagListItem.Tag?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The id property is written back under tagId, the same key fromJson reads.
        writer.name("tagId")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
