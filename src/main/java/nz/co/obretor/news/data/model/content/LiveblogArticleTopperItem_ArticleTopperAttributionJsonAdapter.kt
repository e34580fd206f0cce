/*
 * Converts ArticleTopperAttribution to and from a JSON object with seven optional keys. All of
 * them are strings except updatedTime, which goes through Moshi's ZonedDateTime adapter. While
 * reading, fromJson records in a bitmask which keys appeared. If all of them did, it calls the
 * primary constructor directly. Otherwise it calls Kotlin's synthetic defaults constructor through
 * reflection, so that missing fields take their declared defaults. That constructor is looked up
 * once and then cached in a volatile field.
 */
package nz.co.obretor.news.data.model.content

import kotlin.jvm.internal.DefaultConstructorMarker
import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.threeten.bp.ZonedDateTime

@Suppress("unused")
public class LiveblogArticleTopperItem_ArticleTopperAttributionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LiveblogArticleTopperItem.ArticleTopperAttribution>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reporter",
        "reporterId", "source", "sourceUrl", "sourceImageUrl", "sourceAlt", "updatedTime")

    /**
     * One String adapter serves all six string keys. The reporter name passed here is only the
     * label attached to this shared adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "reporter")

    /**
     * Moshi has no built-in adapter for ZonedDateTime, so the Moshi instance must have one
     * registered, or building this adapter fails.
     */
    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
        moshi.adapter(ZonedDateTime::class.java, emptySet(), "updatedTime")

    /**
     * Volatile, so a constructor found by one thread is visible to the others. If two threads race
     * at first use, both perform the same lookup, and either result is fine.
     */
    @Volatile
    private var constructorRef: Constructor<LiveblogArticleTopperItem.ArticleTopperAttribution>? =
        null

    public override fun toString(): String = buildString(72) {
            append("GeneratedJsonAdapter(").append("LiveblogArticleTopperItem.ArticleTopperAttribution").append(')')
            }

    public override fun fromJson(reader: JsonReader): LiveblogArticleTopperItem.ArticleTopperAttribution {
        var reporter: String? = null
        var reporterId: String? = null
        var source: String? = null
        var sourceUrl: String? = null
        var sourceImageUrl: String? = null
        var sourceAlt: String? = null
        var updatedTime: ZonedDateTime? = null
        // Starts with every bit set. Reading option index i clears bit i, so a bit still set after
        // the loop marks a field whose key was absent and should take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    reporter = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as supplied and is not replaced by a default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    reporterId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    sourceUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    sourceImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    sourceAlt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    updatedTime = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with its seven low bits cleared, which means every key appeared. For
        // example, if only reporter and source were read, mask0 is 0xfffffffa, and the reflective
        // path below runs instead.
        if (mask0 == 0xffffff80.toInt()) {
            return LiveblogArticleTopperItem.ArticleTopperAttribution(
                reporter = reporter,
                reporterId = reporterId,
                source = source,
                sourceUrl = sourceUrl,
                sourceImageUrl = sourceImageUrl,
                sourceAlt = sourceAlt,
                updatedTime = updatedTime
            )
        }
        // The signature matches Kotlin's synthetic constructor: the seven fields, then an Int
        // bitmask of the parameters to default, then a DefaultConstructorMarker slot.
        @Suppress("UNCHECKED_CAST")
        val constructorRef: Constructor<LiveblogArticleTopperItem.ArticleTopperAttribution> =
                this.constructorRef ?:
            LiveblogArticleTopperItem.ArticleTopperAttribution::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, ZonedDateTime::class.java, Int::class.javaPrimitiveType,
                DefaultConstructorMarker::class.java).also { this.constructorRef = it }
        // Passing mask0 makes the constructor apply defaults to fields whose bit is still set. The
        // null fills the marker slot.
        return constructorRef.newInstance(
            reporter,
            reporterId,
            source,
            sourceUrl,
            sourceImageUrl,
            sourceAlt,
            updatedTime,
            mask0,
            null
        )
    }

    /**
     * Writes all seven names in the same order as options, each through the same adapter that
     * reads it. A null value is refused with a NullPointerException instead of being written.
     */
    public override fun toJson(writer: JsonWriter, value_: LiveblogArticleTopperItem.ArticleTopperAttribution?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reporter")
        nullableStringAdapter.toJson(writer, value_.reporter)
        writer.name("reporterId")
        nullableStringAdapter.toJson(writer, value_.reporterId)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("sourceUrl")
        nullableStringAdapter.toJson(writer, value_.sourceUrl)
        writer.name("sourceImageUrl")
        nullableStringAdapter.toJson(writer, value_.sourceImageUrl)
        writer.name("sourceAlt")
        nullableStringAdapter.toJson(writer, value_.sourceAlt)
        writer.name("updatedTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.updatedTime)
        writer.endObject()
    }
}
