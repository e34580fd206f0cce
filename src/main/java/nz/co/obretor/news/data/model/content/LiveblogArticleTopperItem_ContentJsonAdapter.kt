/*
 * Converts LiveblogArticleTopperItem.Content to and from a JSON object with ten keys. Each value
 * is handed to a Moshi adapter for its declared type, and these adapters are built once per
 * adapter instance. fromJson walks the keys and records in a bitmask which defaulted parameters
 * were present. It then calls either the plain constructor or a default-filling constructor found
 * by reflection and cached in constructorRef. toJson writes the same ten keys in a fixed order and
 * throws on a null value.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem.ArticleTopperAttribution
import nz.co.obretor.news.data.model.content.LiveblogArticleTopperItem.Content
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveblogArticleTopperItem_ContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Content>() {
    @Volatile
    private var constructorRef: Constructor<Content>? = null

    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("badges",
            "liveBlogBadge", "category", "title", "sectionId", "headline", "summary",
            "attribution", "featuredContent", "theme")

    private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java),
            emptySet(), "badges")

    private val nullableBadgeAdapter: JsonAdapter<Badge?> = moshi.adapter(Badge::class.java,
            emptySet(), "liveBlogBadge")

    /**
     * One adapter serves category, title, sectionId, headline, summary and theme, even though the
     * name passed here is "category".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "category")

    private val nullableArticleTopperAttributionAdapter:
            JsonAdapter<ArticleTopperAttribution?> = moshi.adapter(ArticleTopperAttribution::class.java,
            emptySet(), "attribution")

    /**
     * Requested as ContentItem with a wildcard argument; which concrete items can be decoded
     * depends on the adapter Moshi resolves for that type.
     */
    private val nullableContentItemOfNullableAnyAdapter:
            JsonAdapter<ContentItem<*>?> = moshi.adapter(Types.newParameterizedType(ContentItem::class.java,
            Types.subtypeOf(Any::class.java)), emptySet(), "featuredContent")

    /**
     * Capacity 55 is the exact length of the result: 21 for the prefix, 33 for the class name and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("LiveblogArticleTopperItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): Content {
        var badges: List<Badge>? = null
        var liveBlogBadge: Badge? = null
        var category: String? = null
        var title: String? = null
        var sectionId: String? = null
        var headline: String? = null
        var summary: String? = null
        var attribution: ArticleTopperAttribution? = null
        var featuredContent: ContentItem<*>? = null
        var theme: String? = null
        // Starts with every bit set. A defaulted parameter's key clears its bit when present
        // (badges bit 0 up to theme bit 9), even if the value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    badges = nullableListOfBadgeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    liveBlogBadge = nullableBadgeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    category = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    sectionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    headline = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    summary = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    attribution = nullableArticleTopperAttributionAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                // featuredContent clears no bit, so bit 8 stays set in every outcome; if the key
                // is missing, null is passed to either constructor.
                8 -> featuredContent = nullableContentItemOfNullableAnyAdapter.fromJson(reader)
                9 -> {
                    theme = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                -1 -> {
                    // Unknown names are skipped together with their values, so the reader lands on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffd00 is -1 with bits 0-7 and 9 cleared. For example, JSON lacking only "theme"
        // ends at 0xffffff00 and takes the reflective branch, so Content's own default for theme
        // applies.
        return if (mask0 == 0xfffffd00.toInt()) {
            Content(
                    badges = badges,
                    liveBlogBadge = liveBlogBadge,
                    category = category,
                    title = title,
                    sectionId = sectionId,
                    headline = headline,
                    summary = summary,
                    attribution = attribution,
                    featuredContent = featuredContent,
                    theme = theme
                    )
        } else {
            // The synthetic constructor fills in defaults for the parameters whose mask bits are still set.
            val constructorRef = this.constructorRef ?:
            Content::class.java.getDeclaredConstructor(List::class.java,
                    Badge::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    ArticleTopperAttribution::class.java, ContentItem::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask fills the int parameter and the trailing null fills the marker slot. A key
            // read as JSON null has its bit cleared, so that field stays null instead of taking a
            // default.
            constructorRef.newInstance(badges, liveBlogBadge, category, title, sectionId,
                    headline, summary, attribution, featuredContent, theme, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Content?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written regardless of which were present when decoding; whether
        // null-valued keys appear depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("badges")
        nullableListOfBadgeAdapter.toJson(writer, value_.badges)

        writer.name("liveBlogBadge")
        nullableBadgeAdapter.toJson(writer, value_.liveBlogBadge)

        writer.name("category")
        nullableStringAdapter.toJson(writer, value_.category)

        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)

        writer.name("sectionId")
        nullableStringAdapter.toJson(writer, value_.sectionId)

        writer.name("headline")
        nullableStringAdapter.toJson(writer, value_.headline)

        writer.name("summary")
        nullableStringAdapter.toJson(writer, value_.summary)

        writer.name("attribution")
        nullableArticleTopperAttributionAdapter.toJson(writer, value_.attribution)

        writer.name("featuredContent")
        nullableContentItemOfNullableAnyAdapter.toJson(writer, value_.featuredContent)

        writer.name("theme")
        nullableStringAdapter.toJson(writer, value_.theme)

        writer.endObject()
    }

    }
