/*
 * Converts FromLocation to and from JSON with Moshi streaming calls. fromJson marks each key it
 * sees by clearing a bit in a mask. It uses the primary constructor when both keys were present,
 * or a cached defaults constructor found by reflection otherwise. toJson writes both keys.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class FromLocationJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FromLocation>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "locationId")

    /**
     * Looked up on the first partial object and reused after that; Volatile makes the cached value
     * visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<FromLocation>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FromLocation").append(')')
    }

    override fun fromJson(reader: JsonReader): FromLocation {
        var locationId: String? = null
        var locationName: String? = null

        // Bit 0 is cleared for "id" and bit 1 for "name"; bits left set tell the defaults
        // constructor which parameters to default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    locationId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    locationName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -4 means both bits are cleared. Example: JSON with only "id" gives mask -1 and not 1 =
        // -2, so bit 1 stays set and locationName takes its default.
        if (mask == -4) {
            @Suppress("UNCHECKED_CAST")
            return FromLocation(
                locationId = locationId,
                locationName = locationName,
            )
        } else {
            val constructor = constructorRef ?: FromLocation::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            return constructor.newInstance(locationId, locationName, mask, null)
        }
    }

    /**
     * Writes id, then name, passing nulls through to the string adapter; a null value throws and
     * needs nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: FromLocation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.locationId)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.locationName)

        writer.endObject()
    }
}
