/*
 * Maps ResizedImageUrls to and from a JSON object keyed 16:9, 4:3 and 1:1, all read and written
 * with one nullable string adapter. fromJson records which keys appeared in a bit mask. It builds
 * the object directly when all three did, and otherwise through a cached reflective constructor
 * that applies the null defaults.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ResizedImageUrlsJsonAdapter(moshi: Moshi) : JsonAdapter<ResizedImageUrls>() {
    /**
     * Indexes 0, 1 and 2 match the when branches and bits 0x1, 0x2 and 0x4 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("16:9", "4:3", "1:1")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "landscape16by9")

    @Volatile
    private var constructorRef: Constructor<ResizedImageUrls>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ResizedImageUrls").append(')')
    }

    override fun fromJson(reader: JsonReader): ResizedImageUrls {
        // Starts with all bits set, and reading option n clears bit n.
        var mask = -1
        reader.beginObject()
        var landscape16by9: String? = null
        var landscape4by3: String? = null
        var square: String? = null
        while (reader.hasNext()) {
            // Keys not in options are dropped together with their values.
            when (reader.selectName(this.options)) {
                -1 -> reader.skipName()
                .also {
                    reader.skipValue()
                }
                0 -> {
                    landscape16by9 = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000001.inv())
                }
                1 -> {
                    landscape4by3 = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000002.inv())
                }
                2 -> {
                    square = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000004.inv())
                }
            }
        }
        reader.endObject()
        // Every property was read, so no constructor defaults are needed.
        if (mask == -8) {
            return ResizedImageUrls(landscape16by9, landscape4by3, square)
        }
        val localConstructor: Constructor<ResizedImageUrls> =
                this.constructorRef ?: ResizedImageUrls::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        // mask is passed so the constructor defaults exactly the properties whose bits are still
        // set, and null fills the marker slot.
        return localConstructor.newInstance(landscape16by9, landscape4by3, square, mask,
                null)
    }

    override fun toJson(writer: JsonWriter, urls: ResizedImageUrls?) {
        // A null object throws rather than writing JSON null, and wrapping the adapter with
        // nullSafe() allows it.
        if (urls == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("16:9")
        this.nullableStringAdapter.toJson(writer, urls.landscape16by9)
        writer.name("4:3")
        this.nullableStringAdapter.toJson(writer, urls.landscape4by3)
        writer.name("1:1")
        this.nullableStringAdapter.toJson(writer, urls.square)
        writer.endObject()
    }
}
