/*
 * Converts BreakingNews to and from JSON with Moshi streaming calls. fromJson accepts keys in any
 * order and tracks which ones appeared in a bit mask. If all four appeared it calls the primary
 * constructor; otherwise it uses a cached constructor, found by reflection, that fills in the
 * Kotlin defaults for the absent ones. toJson writes all four keys in a fixed order.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class BreakingNewsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BreakingNews>() {

    /**
     * Positions here are the indexes selectName returns, so they must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("storyId", "title", "isVideo", "additional")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet<Annotation>(), "storyId")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isVideoLead")

    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
        moshi.adapter(Additional::class.java, emptySet(), "additional")

    /**
     * Volatile so a constructor cached by one thread is seen by others; a race at worst repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<BreakingNews>? = null

    override fun fromJson(reader: JsonReader): BreakingNews {
        var storyId: String? = null
        var headline: String? = null
        var isVideoLead: Boolean? = false
        var additional: Additional? = null

        // Each key present clears a bit: 0 storyId, 1 headline, 2 isVideoLead, 3 additional; bits
        // left set select the parameters that take defaults.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    storyId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    headline = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    // An explicit null for isVideo is rejected because isVideoLead is a non-null
                    // Boolean, while the other keys accept null.
                    isVideoLead = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isVideoLead", "isVideo", reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    additional = nullableAdditionalAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -16 means bits 0 to 3 are all cleared. Example: JSON with only "title" gives -1 and not
        // 2 = -3, leaving bits 0, 2 and 3 set, so storyId, isVideoLead and additional take their
        // defaults.
        if (mask == -16) {
            @Suppress("UNCHECKED_CAST")
            return BreakingNews(
                storyId = storyId,
                headline = headline,
                isVideoLead = isVideoLead as Boolean,
                additional = additional,
            )
        } else {
            val constructor = constructorRef ?: BreakingNews::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Additional::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            return constructor.newInstance(storyId, headline, isVideoLead, additional, mask, null)
        }
    }

    /**
     * A null value throws; callers that need JSON null must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: BreakingNews?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("storyId")
        nullableStringAdapter.toJson(writer, value_.storyId)

        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.headline)

        writer.name("isVideo")
        booleanAdapter.toJson(writer, value_.isVideoLead)

        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, value_.additional)

        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("BreakingNews").append(')')
    }
}
