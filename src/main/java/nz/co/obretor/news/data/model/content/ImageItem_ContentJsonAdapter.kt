/*
 * Converts ImageItem.Content to and from a JSON object with the keys source, caption, url, width
 * and height. The three strings share one nullable adapter and the two integers share another.
 * fromJson clears one bit per key it sees. It then calls the plain constructor when all five keys
 * were present, and otherwise the default-argument constructor, which is looked up by reflection
 * and kept in constructorRef. toJson passes all five fields to the adapters in key order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageItem_ContentJsonAdapter : JsonAdapter<ImageItem.Content> {
    @Volatile
    private var constructorRef: Constructor<ImageItem.Content>? = null

    private val options: Options

    private val nullableStringAdapter: JsonAdapter<String?>

    private val nullableIntAdapter: JsonAdapter<Int?>

    constructor(moshi: Moshi) {
        val options = Options.of(
            "source",
            "caption",
            "url",
            "width",
            "height"
        )
        this.options = options
        val nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "source"
        )
        this.nullableStringAdapter = nullableStringAdapter
        // Shared by width and height. It uses the boxed Integer type, so a JSON null maps to null.
        val nullableIntAdapter = moshi.adapter<Int?>(
            Int::class.javaObjectType,
            emptySet(),
            "width"
        )
        this.nullableIntAdapter = nullableIntAdapter
    }

    override fun toString(): String {
        // 39 = 21 characters for the prefix, 17 for the type name and 1 for the parenthesis.
        val sb = StringBuilder(39)
        sb.append("GeneratedJsonAdapter(").append("ImageItem.Content").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): ImageItem.Content {
        var source: String? = null
        var caption: String? = null
        var imageUrl: String? = null
        var width: Int? = null
        var height: Int? = null
        // Bit i stands for option i: source is 0x1, caption 0x2, url 0x4, width 0x8 and height
        // 0x10.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000001.inv())
                }
                1 -> {
                    caption = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000002.inv())
                }
                2 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000004.inv())
                }
                3 -> {
                    // A non-integer value, such as a decimal width, fails in the Integer adapter.
                    width = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000008.inv())
                }
                4 -> {
                    height = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (0x00000010.inv())
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Seeing all five keys gives ~0x1f. For {"url":"x","width":100}, mask0 is ~0xC, so source,
        // caption and height take their defaults. Since every default is null, the result equals
        // passing null; only the construction path differs.
        return if (mask0 == (0x0000001f.inv())) {
            ImageItem.Content(
                source = source,
                caption = caption,
                imageUrl = imageUrl,
                width = width,
                height = height
            )
        } else {
            val localConstructorRef = this.constructorRef
            val tmpConstructor =
            localConstructorRef ?: ImageItem.Content::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java,
            Int::class.javaObjectType, Int::class.javaObjectType, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter.
            tmpConstructor.newInstance(
                source,
                caption,
                imageUrl,
                width,
                height,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ImageItem.Content?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source")
        nullableStringAdapter.toJson(writer, value.source)
        writer.name("caption")
        nullableStringAdapter.toJson(writer, value.caption)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("width")
        nullableIntAdapter.toJson(writer, value.width)
        writer.name("height")
        nullableIntAdapter.toJson(writer, value.height)
        writer.endObject()
    }
}
