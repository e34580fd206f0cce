/*
 * Converts SearchResultSectionItem.Content to and from a JSON object with seven optional keys:
 * "sectionId", "metadata", "headline", "summary", "image", "tabletImage" and "resizedImageUrls".
 * fromJson clears one bit of an int mask for each key found. After the object closes, a full mask
 * of seen keys leads to a direct constructor call. A partial one leads to a reflective call of the
 * constructor that takes the mask and applies defaults for the unseen fields. That constructor is
 * found once and then reused from constructorRef. toJson writes all seven keys in order, renaming
 * imageUrl and tabletImageUrl back to "image" and "tabletImage".
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResultSectionItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultSectionItem.Content>() {
    /**
     * Position i in this list is tied to bit i of the mask and to branch i in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sectionId", "metadata", "headline", "summary", "image", "tabletImage", "resizedImageUrls")
    /**
     * Serves all six string keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "sectionId")
    private val nullableResizedImageUrlsAdapter: JsonAdapter<ResizedImageUrls?> = moshi.adapter(ResizedImageUrls::class.java, emptySet(), "resizedImageUrls")

    /**
     * Lazily set and Volatile, so every thread sees a cached constructor; a race can only cause a
     * repeated lookup that stores an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<SearchResultSectionItem.Content>? = null

    override fun toString(): String {
        // The capacity 53 is 21 characters of prefix, 31 of type name and 1 parenthesis.
        val sb = StringBuilder(53)
        sb.append("GeneratedJsonAdapter(").append("SearchResultSectionItem.Content").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): SearchResultSectionItem.Content {
        reader.beginObject()
        // Each bit still set marks a parameter that was absent and takes its default value
        var mask = -1
        var sectionId: String? = null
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
                    sectionId = nullableStringAdapter.fromJson(reader)
                    // ANDing with 0xfffffffe clears only bit 0, marking "sectionId" as seen; a
                    // JSON null counts as seen, so null is passed through instead of the default.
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
                    // 0xffffffbf clears bit 6, for "resizedImageUrls".
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Equality with 0xffffff80 means bits 0 to 6 are all clear, so every key appeared. For
        // example, an object with only "sectionId" and "summary" clears bits 0 and 3, leaving
        // 0xfffffff6, so the default-filling branch runs.
        if (mask == 0xffffff80.toInt()) {
            return SearchResultSectionItem.Content(
                sectionId = sectionId,
                metadata = metadata,
                headline = headline,
                summary = summary,
                imageUrl = image,
                tabletImageUrl = tabletImage,
                resizedImageUrls = resizedImageUrls
            )
        } else {
            // The parameter types must match Content's primary constructor (seven fields in
            // declared order), followed by the int mask and the marker type. Changing Content's
            // properties without updating this list makes the lookup throw NoSuchMethodException.
            val localConstructor = this.constructorRef ?:
            SearchResultSectionItem.Content::class.java.getDeclaredConstructor(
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
            // The final null stands in for the marker argument; fields whose bit remains set take
            // their declared defaults instead of the nulls passed here.
            return localConstructor.newInstance(
                sectionId, metadata, headline, summary, image, tabletImage, resizedImageUrls, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchResultSectionItem.Content?) {
        // Callers with nullable values must wrap the adapter in nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, even when null, in the same order as the read options.
        writer.beginObject()
        writer.name("sectionId")
        nullableStringAdapter.toJson(writer, value.sectionId)
        writer.name("metadata")
        nullableStringAdapter.toJson(writer, value.metadata)
        writer.name("headline")
        nullableStringAdapter.toJson(writer, value.headline)
        writer.name("summary")
        nullableStringAdapter.toJson(writer, value.summary)
        writer.name("image")
        // imageUrl is written under "image", the same key fromJson reads back into it.
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("tabletImage")
        nullableStringAdapter.toJson(writer, value.tabletImageUrl)
        writer.name("resizedImageUrls")
        nullableResizedImageUrlsAdapter.toJson(writer, value.resizedImageUrls)
        writer.endObject()
    }
}
