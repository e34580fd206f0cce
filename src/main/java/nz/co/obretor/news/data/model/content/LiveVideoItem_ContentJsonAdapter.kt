/*
 * Converts LiveVideoItem.Content to and from a JSON object with the eleven keys listed in options.
 * fromJson reads the keys in any order into locals and records in a bitmask which ones appeared.
 * It then calls either the plain constructor or a defaults-aware constructor found by reflection
 * and cached in constructorRef. toJson writes each property under its JSON name, so start becomes
 * startDateTime and dvrEnd becomes dvrEndDateTime.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.LiveVideoItem.Content
import org.threeten.bp.ZonedDateTime

class LiveVideoItem_ContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Content>() {
    /**
     * A name's index here is both the selectName result and its mask bit, 1 shl index, so
     * reordering the names would break the when branches and the bit mapping together.
     */
    private val options: Options = Options.of(
        "title", "caption", "source", "imageUrl", "liveStreamUrl",
        "startDateTime", "endDateTime", "dvrEndDateTime", "imaUrl", "additional",
        "liveStreamFinishedImageUrl"
    )
    /**
     * This adapter serves all seven String properties, and the date adapter below serves all three
     * date-times; the last argument is only a name Moshi uses in error reports.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(),
        "title"
    )
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter<ZonedDateTime?>(
        ZonedDateTime::class.java, emptySet(),
        "start"
    )
    private val nullableAdditionalAdapter: JsonAdapter<Additional?> = moshi.adapter<Additional?>(
        Additional::class.java, emptySet(),
        "additional"
    )

    @Volatile
    private var constructorRef: Constructor<Content>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("LiveVideoItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): Content {
        // Starts as -1 with all 32 bits set, and each key read clears its bit. An explicit JSON
        // null therefore counts as present and stores null.
        var mask0 = -1
        var title: String? = null
        var caption: String? = null
        var source: String? = null
        var imageUrl: String? = null
        var liveStreamUrl: String? = null
        var startDate: ZonedDateTime? = null
        var endDate: ZonedDateTime? = null
        var dvrEndDate: ZonedDateTime? = null
        var imaUrl: String? = null
        var additional: Additional? = null
        var liveStreamFinishedImageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = nullableStringAdapter.fromJson(
                        reader
                    )
                    // A repeated key overwrites the earlier value and clears the same bit again,
                    // leaving the mask unchanged.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    caption = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    source = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    imageUrl = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    liveStreamUrl = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    startDate = nullableZonedDateTimeAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    endDate = nullableZonedDateTimeAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    dvrEndDate = nullableZonedDateTimeAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    imaUrl = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    additional = nullableAdditionalAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    liveStreamFinishedImageUrl = nullableStringAdapter.fromJson(
                        reader
                    )
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, including nested
                    // objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Bits still set mark properties missing from the JSON; those take their defaults via the synthetic constructor.
        if (mask0 == 0xfffff800.toInt()) {
            // Reached only when every key was present: -1 with 0x7FF cleared gives 0xFFFFF800, so
            // no default is needed.
            return Content(
                title, caption, source, imageUrl, liveStreamUrl,
                startDate, endDate, dvrEndDate, imaUrl, additional, liveStreamFinishedImageUrl
            )
        } else {
            // Looks up the eleven property types plus an Int mask and the marker type, which is
            // the form Kotlin uses for constructors with default arguments.
            val localConstructor: Constructor<Content> = this.constructorRef
                ?: Content::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    ZonedDateTime::class.java,
                    ZonedDateTime::class.java,
                    ZonedDateTime::class.java,
                    String::class.java,
                    Additional::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // For example, JSON holding only title and imageUrl clears bits 0x1 and 0x8, giving
            // 0xFFFFFFF6. The nine bits still set make those parameters take their null defaults,
            // and the trailing null fills the marker slot.
            return localConstructor.newInstance(
                title, caption, source, imageUrl, liveStreamUrl,
                startDate, endDate, dvrEndDate, imaUrl, additional, liveStreamFinishedImageUrl,
                mask0, null
            )
        }
    }

    /**
     * Writes all eleven keys in a fixed order, whatever the input contained, and hands null values
     * to the value adapters. Whether a null pair reaches the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: Content?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("caption")
        nullableStringAdapter.toJson(writer, value_.caption)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("imageUrl")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("liveStreamUrl")
        nullableStringAdapter.toJson(writer, value_.liveStreamUrl)
        writer.name("startDateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.start)
        writer.name("endDateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.endDateTime)
        writer.name("dvrEndDateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.dvrEnd)
        writer.name("imaUrl")
        nullableStringAdapter.toJson(writer, value_.imaUrl)
        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, value_.additional)
        writer.name("liveStreamFinishedImageUrl")
        nullableStringAdapter.toJson(writer, value_.liveStreamFinishedImageUrl)
        writer.endObject()
    }
}
