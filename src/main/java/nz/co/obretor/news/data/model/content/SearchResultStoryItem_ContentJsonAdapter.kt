/*
 * Reads and writes SearchResultStoryItem.Content, all eight of whose properties are nullable and
 * default to null. While parsing, a bit mask records which keys were present. When every key was
 * seen it calls the normal constructor. Otherwise it calls, through reflection, the constructor
 * that applies defaults, and passes the mask so that missing properties get their declared
 * defaults.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

class SearchResultStoryItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultStoryItem.Content>() {

    /**
     * Each key's index in this list is the bit it clears in mask0, from storyId at bit 0 to
     * resizedImageUrls at bit 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("storyId", "metadata", "updateTime", "headline", "summary",
        "image", "tabletImage", "resizedImageUrls")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "storyId")

    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(ZonedDateTime::class.java, emptySet(),
        "updateTime")

    private val nullableResizedImageUrlsAdapter: JsonAdapter<ResizedImageUrls?> = moshi.adapter(ResizedImageUrls::class.java, emptySet(),
        "resizedImageUrls")

    /**
     * Holds the defaults-applying constructor after its first lookup, so reflection runs once per
     * adapter. Threads that race here may each look it up, and whichever writes last is kept.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultStoryItem.Content>? = null

    /**
     * The capacity of 51 is the exact length of the text built below.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("SearchResultStoryItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): SearchResultStoryItem.Content? {
        // Starting at -1 sets every bit, which marks all properties as missing. Reading the key at
        // index i clears bit i.
        var mask0 = -1
        var storyId: String? = null
        var metadata: String? = null
        var updateTime: ZonedDateTime? = null
        var headline: String? = null
        var summary: String? = null
        var imageUrl: String? = null
        var tabletImageUrl: String? = null
        var resizedImageUrls: ResizedImageUrls? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    storyId = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // counts as supplied and is not replaced by a default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    metadata = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    updateTime = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    headline = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    summary = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    tabletImageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    resizedImageUrls = nullableResizedImageUrlsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // An unknown key clears no bit and has no effect on the result.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means all eight low bits were cleared, so every key was present. For example,
        // JSON with only storyId and headline leaves mask0 at 0xfffffff6, which takes the else
        // branch.
        if (mask0 == 0xffffff00.toInt()) {
            return SearchResultStoryItem.Content(storyId, metadata, updateTime,
                headline, summary, imageUrl, tabletImageUrl, resizedImageUrls)
        } else {
            var constructorRef = constructorRef
            if (constructorRef == null) {
                // This parameter list must match Content's constructor in order, followed by the
                // Int mask and the marker type. If a property is added, removed or reordered
                // without changing this list, getDeclaredConstructor throws NoSuchMethodException.
                constructorRef = SearchResultStoryItem.Content::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    ZonedDateTime::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                    ResizedImageUrls::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // mask0 tells the constructor which arguments to replace with defaults. The final null
            // fills the marker parameter.
            return constructorRef.newInstance(storyId, metadata, updateTime, headline, summary, imageUrl, tabletImageUrl, resizedImageUrls,
                mask0, null)
        }
    }

    /**
     * All eight keys are written in a fixed order under their JSON names, so imageUrl goes out as
     * image and tabletImageUrl as tabletImage.
     */
    override fun toJson(writer: JsonWriter, value_: SearchResultStoryItem.Content?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("storyId")
        nullableStringAdapter.toJson(writer, value_.storyId)
        writer.name("metadata")
        nullableStringAdapter.toJson(writer, value_.metadata)
        writer.name("updateTime")
        nullableZonedDateTimeAdapter.toJson(writer, value_.updateTime)
        writer.name("headline")
        nullableStringAdapter.toJson(writer, value_.headline)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value_.summary)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.imageUrl)
        writer.name("tabletImage")
        nullableStringAdapter.toJson(writer, value_.tabletImageUrl)
        writer.name("resizedImageUrls")
        nullableResizedImageUrlsAdapter.toJson(writer, value_.resizedImageUrls)
        writer.endObject()
    }
}
