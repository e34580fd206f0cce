/*
 * Converts a Link node to and from a JSON object. Reading keeps each known field in a local and
 * marks in a bit mask which defaulted parameters were present. It then builds the Link directly or
 * through Kotlin's defaults constructor. Writing emits all four keys in a fixed order, and the
 * type label comes from the polymorphic adapter.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.SectionInfo.Link
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [SectionInfo.Link]
 */
public class SectionInfo_LinkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SectionInfo.Link>() {
    /**
     * The position of each name is the branch number selectName returns below, so this order must
     * stay in step with the when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "title", "altTitle",
            "additional")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
            moshi.adapter(Additional::class.java, emptySet(), "additional")

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SectionInfo.Link").append(')')
    }

    /**
     * Volatile, so a constructor cached by one thread is seen by the others; threads that race
     * only look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<Link>? = null

    public override fun fromJson(reader: JsonReader): Link {
        var url: String? = null
        var title: String? = null
        var altTitle: String? = null
        var additional: Additional? = null
        // All bits start set. Bits 1 to 3 are cleared as title, altTitle and additional are read,
        // and a bit left set tells the defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for url fails here at once, while a missing url fails
                    // only after the whole object is read.
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                            reader)
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    altTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    additional = nullableAdditionalAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
            }
        }
        reader.endObject()
        // -15 is -1 with bits 1, 2 and 3 cleared, so all three optional keys appeared and plain
        // construction is enough. Bit 0 stays set because url has no default.
        if (mask0 == -15) {
            return Link(
                url = url ?: throw Util.missingProperty("url", "url", reader),
                title = title,
                altTitle = altTitle,
                additional = additional
            )
        }
        val localConstructor: Constructor<Link> = this.constructorRef ?:
                Link::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, Additional::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it}
        // The trailing null fills the marker parameter of the synthetic constructor.
        return localConstructor.newInstance(
            url ?: throw Util.missingProperty("url", "url", reader),
            title,
            altTitle,
            additional,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Link?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("altTitle")
        nullableStringAdapter.toJson(writer, value_.altTitle)
        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, value_.additional)
        writer.endObject()
    }
}
