/*
 * Reads and writes ButtonItem.Content as a JSON object, where the title key feeds the text
 * property and the sectionId key feeds sectionId. fromJson uses a bit mask to record which keys
 * were present. If both were present it calls the constructor directly. Otherwise it calls
 * Kotlin's synthetic default constructor through reflection, so that declared defaults fill the
 * missing values. That constructor is looked up once and cached in constructorRef.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Helps [Moshi] deserialise [ButtonItem.Content].
 */
class ButtonItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<ButtonItem.Content>() {
    private val options = JsonReader.Options.of("title", "sectionId")
    /**
     * One String adapter serves both text and sectionId.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "text"
    )
    /**
     * Volatile so that a constructor cached by one thread is seen by others. Concurrent first
     * calls may each look it up and store the same constructor.
     */
    @Volatile private var constructorRef: Constructor<ButtonItem.Content>? =
        null

    override fun toString() = "GeneratedJsonAdapter(ButtonItem.Content)"

    override fun fromJson(reader: JsonReader): ButtonItem.Content? {
        reader.beginObject()
        var text: String? = null
        var sectionId: String? = null
        // Bit 0 stands for title and bit 1 for sectionId, and a bit is cleared once its key has
        // been read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sectionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // With both keys present the mask is 0xfffffffc, so the direct call runs. With only title
        // present it is 0xfffffffe, and the still-set bit 1 tells the synthetic constructor to use
        // sectionId's default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ButtonItem.Content(text, sectionId)
        } else {
            val localConstructor: Constructor<ButtonItem.Content> =
                this.constructorRef ?: ButtonItem.Content::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(text, sectionId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, content: ButtonItem.Content?) {
        if (content == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, content.text)
        writer.name("sectionId")
        nullableStringAdapter.toJson(writer, content.sectionId)
        writer.endObject()
    }
}
