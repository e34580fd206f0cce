/*
 * Reads and writes TaboolaAdItem as a JSON object with the keys content, id and additional. Each
 * field type gets its own Moshi adapter, obtained once per adapter instance. fromJson reads the
 * keys into locals and uses a bit mask to record whether additional arrived. It then calls the
 * plain constructor when additional was read; otherwise it calls the synthetic defaults
 * constructor, found by reflection and cached in constructorRef. toJson always writes all three
 * keys in a fixed order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor
import nz.co.obretor.news.data.model.Additional

/**
 * [JsonAdapter] for [TaboolaAdItem].
 */
@Suppress("unused")
class TaboolaAdItemJsonAdapter(moshi: Moshi) : JsonAdapter<TaboolaAdItem>() {

    /**
     * selectName returns the index in this list, so 0 is content, 1 is id and 2 is additional;
     * reordering the names breaks the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "content",
        "id",
        "additional",
    )

    private val contentAdapter: JsonAdapter<TaboolaAdItem.Content> =
        moshi.adapter(TaboolaAdItem.Content::class.java, emptySet(), "content")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
        moshi.adapter(Additional::class.java, emptySet(), "additional")

    /**
     * Filled lazily by the first fromJson that needs defaults. Two threads may both look it up,
     * but they store the same constructor, and Volatile makes the stored reference visible to
     * other threads.
     */
    @Volatile
    private var constructorRef: Constructor<TaboolaAdItem>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("TaboolaAdItem").append(')')
    }

    override fun fromJson(reader: JsonReader): TaboolaAdItem {
        reader.beginObject()
        // Every bit starts set, and a set bit tells the synthetic constructor to use that
        // parameter's default. Only bit 2 (additional) is ever cleared here; content and id have
        // no default bit.
        var maskInt = -1
        var content: TaboolaAdItem.Content? = null
        var id: String? = null
        var additional: Additional? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for content fails here with unexpectedNull, whereas an
                    // absent key fails later with missingProperty.
                    content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                }
                1 -> id = nullableStringAdapter.fromJson(reader)
                2 -> {
                    additional = nullableAdditionalAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()
        // Content plus additional gives -1 and 0xFFFFFFFB, which equals 0xFFFFFFFB, so the plain
        // constructor runs. If additional is omitted the mask stays -1 and the reflective path is
        // taken.
        if (maskInt == 0xFFFFFFFB.toInt()) {
            content ?: throw Util.missingProperty("content", "content", reader)
            return TaboolaAdItem(content, id, additional)
        }
        val localConstructor: Constructor<TaboolaAdItem> = constructorRef ?: TaboolaAdItem::class.java.getDeclaredConstructor(
            TaboolaAdItem.Content::class.java,
            String::class.java,
            Additional::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        return localConstructor.newInstance(
            content ?: throw Util.missingProperty("content", "content", reader),
            id,
            additional,
            maskInt,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: TaboolaAdItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        contentAdapter.toJson(writer, value.content)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, value.additional)
        writer.endObject()
    }
}
