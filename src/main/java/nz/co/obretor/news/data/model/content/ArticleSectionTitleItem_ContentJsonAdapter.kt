/*
 * Reads and writes ArticleSectionTitleItem.Content, mapping the JSON key title to the text
 * property and the key sectionId to itself. fromJson records in a bit mask which keys it has seen.
 * It calls the plain constructor only when both keys were present; otherwise it passes the mask to
 * a reflected defaults constructor, which is cached in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ArticleSectionTitleItem_ContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArticleSectionTitleItem.Content>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "sectionId")

    /**
     * A single nullable String adapter serves both text and sectionId.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java,
            emptySet(),
            "text")

    override fun toString(): String = StringBuilder(53).append("GeneratedJsonAdapter(").append("ArticleSectionTitleItem.Content").append(')').toString()

    override fun fromJson(reader: JsonReader): ArticleSectionTitleItem.Content {
        var text: String? = null
        var sectionId: String? = null
        var mask0 = -1
        reader.beginObject()
        while(reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Bit 1 marks text as read. The bit is cleared even when the value is a JSON null,
                // so an explicit null is kept rather than replaced by a default.
                0 -> {
                    text = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    sectionId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }

        reader.endObject()
        // -4 means both bits were cleared. When only title is present, mask0 is -2, so the
        // reflected path runs and sectionId takes its default.
        return if (mask0 == -4) {
            ArticleSectionTitleItem.Content(
                text = text,
                sectionId = sectionId
            )
        } else {
            (this.constructorRef ?:
                ArticleSectionTitleItem.Content::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it })
                .newInstance(text, sectionId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, content: ArticleSectionTitleItem.Content?) {
        if (content == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Writes text under the key title, the same name that fromJson reads.
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, content.text)
        writer.name("sectionId")
        this.nullableStringAdapter.toJson(writer, content.sectionId)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<ArticleSectionTitleItem.Content>? = null
}
