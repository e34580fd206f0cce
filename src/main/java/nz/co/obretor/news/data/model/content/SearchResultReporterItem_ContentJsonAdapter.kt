/*
 * Converts SearchResultReporterItem.Content to and from a JSON object with seven optional keys:
 * six strings and a nested ResizedImageUrls object. While reading, fromJson clears one bit of an
 * int mask for each key it meets. When all seven were seen, it calls the Content constructor
 * directly. Otherwise it calls, through reflection, a constructor that takes the mask and fills
 * every parameter whose bit is still set with its declared default. That reflective constructor is
 * looked up once and cached in constructorRef. The JSON keys "image" and "tabletImage" map to
 * imageUrl and tabletImageUrl in both directions.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultReporterItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultReporterItem.Content>() {
    /**
     * The key at index i clears bit i of the mask, so this order, the branch numbers and the mask
     * constants must all change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reporterId", "metadata", "headline", "summary", "image", "tabletImage", "resizedImageUrls")
    /**
     * One adapter is shared by all six string keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "reporterId")
    private val nullableResizedImageUrlsAdapter: JsonAdapter<ResizedImageUrls?> = moshi.adapter(ResizedImageUrls::class.java, emptySet(), "resizedImageUrls")

    /**
     * Volatile, so a constructor cached by one thread is visible to others; if two threads race,
     * both may look it up, and each stores an equivalent Constructor.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultReporterItem.Content>? = null

    override fun toString(): String {
        // The capacity 54 is 21 characters of prefix, 32 of type name and 1 parenthesis.
        val sb = StringBuilder(54)
        sb.append("GeneratedJsonAdapter(").append("SearchResultReporterItem.Content").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SearchResultReporterItem.Content {
        reader.beginObject()
        // Each bit still set marks a parameter that was absent and takes its default value
        var mask = -1
        var reporterId: String? = null
        var metadata: String? = null
        var headline: String? = null
        var summary: String? = null
        var image: String? = null
        var tabletImage: String? = null
        var resizedImageUrls: ResizedImageUrls? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    reporterId = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe has every bit set except bit 0, so ANDing it clears bit 0
                    // ("reporterId"); an explicit JSON null still clears the bit, so null is
                    // passed as given rather than as a default.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    metadata = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    headline = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    summary = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    tabletImage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    resizedImageUrls = nullableResizedImageUrlsAdapter.fromJson(reader)
                    // 0xffffffbf clears bit 6, the last of the seven fields.
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with bits 0 to 6 cleared, which means every key was read. If only
        // "headline" and "image" arrive, bits 2 and 4 clear, giving 0xffffffeb; that does not
        // match, so the reflective branch runs.
        if (mask == 0xffffff80.toInt()) {
            return SearchResultReporterItem.Content(
                reporterId = reporterId,
                metadata = metadata,
                headline = headline,
                summary = summary,
                imageUrl = image,
                tabletImageUrl = tabletImage,
                resizedImageUrls = resizedImageUrls
            )
        } else {
            // These types must match Content's primary constructor: the seven parameters in
            // declared order, then the int mask and the marker class. If a Content property is
            // added, removed or reordered, this list must change too, or getDeclaredConstructor
            // throws NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
            SearchResultReporterItem.Content::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                ResizedImageUrls::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter; parameters whose mask bit is still set
            // get their defaults instead of the values passed here.
            return localConstructor.newInstance(
                reporterId, metadata, headline, summary, image, tabletImage, resizedImageUrls, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchResultReporterItem.Content?) {
        // Writing a null value requires wrapping the adapter in nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven names are always written, null or not, in the same order as the read options.
        writer.beginObject()
        writer.name("reporterId")
        nullableStringAdapter.toJson(writer, value.reporterId)
        writer.name("metadata")
        nullableStringAdapter.toJson(writer, value.metadata)
        writer.name("headline")
        nullableStringAdapter.toJson(writer, value.headline)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summary)
        writer.name("image")
        // The property imageUrl goes out under "image", matching the key fromJson reads, so a
        // value written here can be read back.
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("tabletImage")
        nullableStringAdapter.toJson(writer, value.tabletImageUrl)
        writer.name("resizedImageUrls")
        nullableResizedImageUrlsAdapter.toJson(writer, value.resizedImageUrls)
        writer.endObject()
    }
}
