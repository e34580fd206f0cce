/*
 * Reads and writes QuoteItem.Content with two optional keys, text and cite. fromJson clears one
 * mask bit per key it meets; if both were seen it calls the constructor directly, otherwise it
 * calls the Kotlin default-arguments constructor through reflection, passing the mask so unseen
 * fields get their defaults. That constructor is looked up once and kept in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class QuoteItem_ContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QuoteItem.Content>() {
    private val options: JsonReader.Options = JsonReader.Options.of("text", "cite")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "text")

    @Volatile
    private var constructorRef: Constructor<QuoteItem.Content>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("QuoteItem.Content").append(')')
        }

    override fun fromJson(reader: JsonReader): QuoteItem.Content {
        var text: String? = null
        var cite: String? = null
        // Bit 0 stands for text and bit 1 for cite; both start set and are cleared as the keys
        // arrive, whether or not the value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    cite = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has only the low two bits cleared, true just when text and cite were both
        // read.
        if (mask0 == 0xfffffffc.toInt()) {
            return QuoteItem.Content(
                 text = text,
                 cite = cite
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter types must stay in step with the Content fields: two strings, the
                // int mask and the marker type.
                localConstructor =
                        QuoteItem.Content::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // Example: an object with only cite gives mask -1 and not 2, that is 0xfffffffd, so
            // bit 0 stays set and text takes its default; the trailing null fills the marker
            // argument.
            return localConstructor.newInstance(text, cite, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, `value`: QuoteItem.Content?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("cite")
        nullableStringAdapter.toJson(writer, value.cite)
        writer.endObject()
    }
}
