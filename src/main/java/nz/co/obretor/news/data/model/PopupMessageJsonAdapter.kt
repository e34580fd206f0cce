/*
 * Converts PopupMessage to and from JSON for Moshi. Keys are matched by index against options, and
 * values go to a String or ZonedDateTime adapter. A four-bit mask records which keys appeared and
 * decides between the direct constructor and the cached default-argument one.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

import org.threeten.bp.ZonedDateTime

class PopupMessageJsonAdapter(moshi: Moshi) : JsonAdapter<PopupMessage>() {
    /**
     * The order fixes the index that selectName returns and must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "startDateTime",
        "endDateTime",
        "text"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "messageId")

    /**
     * Both date fields share this one adapter, resolved from the Moshi instance passed to the
     * constructor.
     */
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "startDateTime")

    @Volatile
    private var constructorRef: Constructor<PopupMessage>? = null

    /**
     * 34 is the length of GeneratedJsonAdapter(PopupMessage): 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PopupMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): PopupMessage {
        reader.beginObject()

        var id: String? = null
        var start: ZonedDateTime? = null
        var end: ZonedDateTime? = null
        var text: String? = null

        // Each property read clears its bit; -16 means every property was present.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values and leave the mask
                    // untouched.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // Clearing bits 0 to 3 in turn takes -1 to -16; with only id and text present,
                    // the mask ends at -10.
                    mask0 = mask0 and -2
                }

                1 -> {
                    start = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    end = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }

                3 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }
            }
        }

        reader.endObject()

        if (mask0 == -16) {
            return PopupMessage(
                messageId = id,
                startDateTime = start,
                endDateTime = end,
                text = text
            )
        }

        // Looked up once by reflection and cached; the signature is the four properties, an Int
        // mask and the default-constructor marker.
        var result = constructorRef
        if (result == null) {
            result = PopupMessage::class.java.getDeclaredConstructor(
                String::class.java,
                ZonedDateTime::class.java,
                ZonedDateTime::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
        }

        // Every default here is null, so each set bit makes the constructor keep null for that
        // absent key.
        return result.newInstance(id, start, end, text, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: PopupMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // Keys are written in the same order and under the same names as the Json annotations on
        // PopupMessage.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.messageId)

        writer.name("startDateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.startDateTime)

        writer.name("endDateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.endDateTime)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.endObject()
    }
}
