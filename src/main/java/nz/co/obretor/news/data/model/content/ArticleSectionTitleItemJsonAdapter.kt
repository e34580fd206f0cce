/*
 * Converts ArticleSectionTitleItem to and from a JSON object with the keys content, id and
 * additional. Moshi supplies the three child adapters once, at construction. fromJson collects the
 * values by key, then builds the item either directly or through a reflected defaults constructor
 * that is cached in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.Additional
import java.lang.reflect.Constructor

class ArticleSectionTitleItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArticleSectionTitleItem>() {
    /**
     * selectName returns the index of the name in this list: 0 for content, 1 for id, 2 for
     * additional, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content",
        "id",
        "additional")

    private val contentAdapter: JsonAdapter<ArticleSectionTitleItem.Content> =
        moshi.adapter(ArticleSectionTitleItem.Content::class.java,
            emptySet(),
            "content")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java,
            emptySet(),
            "id")

    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
        moshi.adapter<Additional?>(Additional::class.java,
            emptySet(),
            "additional")

    override fun toString(): String = StringBuilder(45).append("GeneratedJsonAdapter(").append("ArticleSectionTitleItem").append(')').toString()

    override fun fromJson(reader: JsonReader): ArticleSectionTitleItem {
        var content: ArticleSectionTitleItem.Content? = null
        var id: String? = null
        var additional: Additional? = null
        // Marks which parameters still take their default. -1 sets every bit, and bit 4, which
        // stands for additional, is the only bit ever cleared.
        var mask0 = -1
        reader.beginObject()
        while(reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for content fails here with unexpectedNull, while a missing
                // content key fails later with missingProperty.
                0 ->
                    content = this.contentAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("content", "content", reader)
                // id has no mask bit, so an absent id and a JSON null both leave it null.
                1 ->
                    id = this.nullableStringAdapter.fromJson(reader)
                2 -> {
                    additional = this.nullableAdditionalAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }

        reader.endObject()
        // -5 is -1 with bit 4 cleared, which means additional was read, so the plain constructor
        // is enough. If additional was absent, mask0 stays -1 and is passed to the reflected
        // constructor so that it fills in the default.
        return if (mask0 == -5) {
            ArticleSectionTitleItem(
                content = content ?: throw Util.missingProperty("content",
                    "content",
                    reader),
                id = id,
                additional = additional
            )
        } else {
            (this.constructorRef ?:
                ArticleSectionTitleItem::class.java.getDeclaredConstructor(ArticleSectionTitleItem.Content::class.java,
                    String::class.java, Additional::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it })
                .newInstance(
                    content ?: throw Util.missingProperty("content",
                        "content",
                        reader),
                    id,
                    additional,
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, item: ArticleSectionTitleItem?) {
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every name is written. For a null id or additional, whether the pair appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("content")
        this.contentAdapter.toJson(writer, item.content)
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, item.id)
        writer.name("additional")
        this.nullableAdditionalAdapter.toJson(writer, item.additional)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<ArticleSectionTitleItem>? = null
}
