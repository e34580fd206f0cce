/*
 * Reads and writes ReporterTopperItem.Content as a JSON object with keys sectionId, title, theme,
 * reporterDetails and contents, where contents fills the stories property. fromJson walks the
 * object once, keeping each known value in a local and clearing that property's bit in an int
 * mask. When every key appeared it calls the plain constructor; otherwise a constructor found by
 * reflection fills the absent properties from their declared defaults. Nested details and story
 * lists go through adapters taken from the Moshi instance, and toJson writes the same five keys in
 * a fixed order.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ReporterTopperItem_ContentJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReporterTopperItem.Content>() {
    /**
     * Index order here is the order the when branches in fromJson expect: 0 is sectionId, up to 4
     * for contents.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sectionId", "title", "theme",
            "reporterDetails", "contents")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "sectionId")

    private val nullableReporterDetailsAdapter:
            JsonAdapter<ReporterTopperItem.ReporterDetails?> =
            moshi.adapter(ReporterTopperItem.ReporterDetails::class.java, emptySet(), "reporterDetails")

    private val listOfStoryItemAdapter: JsonAdapter<List<StoryItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, StoryItem::class.java), emptySet(), "stories")

    /**
     * Caches the defaults constructor. It is volatile so a value stored by one thread is seen by
     * others, and a race at worst repeats an equivalent reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ReporterTopperItem.Content>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ReporterTopperItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): ReporterTopperItem.Content {
        // All 32 bits start set, and bit n is cleared when option n is read. A bit still set later
        // tells the constructor to use that property's default.
        var mask = -1
        reader.beginObject()
        var sectionId: String? = null
        var title: String? = null
        var theme: String? = null
        var reporterDetails: ReporterTopperItem.ReporterDetails? = null
        var stories: List<StoryItem>? = null
        while (reader.hasNext()) {
            // Unknown names return -1, and both the name and its value are skipped, so extra
            // fields are ignored.
            when (reader.selectName(this.options)) {
                -1 -> reader.skipName()
                .also {
                    reader.skipValue()
                }
                0 -> {
                    sectionId = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000001.inv())
                }
                1 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000002.inv())
                }
                2 -> {
                    theme = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000004.inv())
                }
                3 -> {
                    reporterDetails = this.nullableReporterDetailsAdapter.fromJson(reader)
                    mask = mask and (0x00000008.inv())
                }
                4 -> {
                    // A JSON null for contents is rejected here, which is what lets the later
                    // stories!! count on a value.
                    stories = this.listOfStoryItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stories",
                            "contents", reader)
                    mask = mask and (0x00000010.inv())
                }
            }
        }
        reader.endObject()
        // Every property was read, so no constructor defaults are needed.
        if (mask == -32) {
            return ReporterTopperItem.Content(sectionId, title, theme, reporterDetails, stories!!)
        }
        val localConstructor: Constructor<ReporterTopperItem.Content> =
                this.constructorRef ?: ReporterTopperItem.Content::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java,
                        ReporterTopperItem.ReporterDetails::class.java, List::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    constructorRef = it
                }
        return localConstructor.newInstance(sectionId, title, theme, reporterDetails, stories,
                mask, null)
    }

    override fun toJson(writer: JsonWriter, content: ReporterTopperItem.Content?) {
        if (content == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sectionId")
        this.nullableStringAdapter.toJson(writer, content.sectionId)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, content.title)
        writer.name("theme")
        this.nullableStringAdapter.toJson(writer, content.theme)
        writer.name("reporterDetails")
        this.nullableReporterDetailsAdapter.toJson(writer, content.reporterDetails)
        writer.name("contents")
        this.listOfStoryItemAdapter.toJson(writer, content.stories)
        writer.endObject()
    }
}
