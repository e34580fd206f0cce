/*
 * Reads and writes OEmbedItem.Content, whose three fields are all optional. While reading, a bit
 * mask records which keys appeared. When all three did, the primary constructor is called
 * directly; otherwise a Kotlin default-arguments constructor that takes the mask is found by
 * reflection, cached, and left to fill the absent fields with their declared defaults.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import nz.co.obretor.news.data.source.http.dto.OEmbedResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OEmbedItem_ContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OEmbedItem.Content>() {
    /**
     * The positions here give the indices 0, 1 and 2 matched below, and also the mask bits 1, 2
     * and 4 each key clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "response", "url")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "type")

    private val nullableOEmbedResponseAdapter: JsonAdapter<OEmbedResponse?> =
            moshi.adapter<OEmbedResponse?>(OEmbedResponse::class.java, emptySet(), "response")

    @Volatile
    private var constructorRef: Constructor<OEmbedItem.Content>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("OEmbedItem.Content").append(')')
        }

    override fun fromJson(reader: JsonReader): OEmbedItem.Content {
        var type: String? = null
        var response: OEmbedResponse? = null
        var url: String? = null
        // All bits start set; each key clears its own bit when read, even when its value is an
        // explicit JSON null, so a present null and an absent key are told apart.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    response = nullableOEmbedResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has exactly the low three bits cleared, so this branch runs only when type,
        // response and url were all present.
        if (mask0 == 0xfffffff8.toInt()) {
            return OEmbedItem.Content(
                 type = type,
                 response = response,
                 url = url
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter list must match Kotlin's defaults constructor: the three fields,
                // an int mask, then the marker type; changing the Content fields requires changing
                // this list.
                localConstructor =
                        OEmbedItem.Content::class.java.getDeclaredConstructor(String::class.java,
                        OEmbedResponse::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                constructorRef = localConstructor
            }
            // Example: with only url present the mask is -1 and not 4, that is 0xfffffffb, so bits
            // 0 and 1 stay set and type and response take their defaults; the final null fills the
            // marker parameter.
            return localConstructor.newInstance(type, response, url, mask0, null)
        }
    }

    /**
     * Always writes all three keys in type, response, url order; a null value throws unless the
     * adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, `value`: OEmbedItem.Content?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("response")
        nullableOEmbedResponseAdapter.toJson(writer, value.response)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
