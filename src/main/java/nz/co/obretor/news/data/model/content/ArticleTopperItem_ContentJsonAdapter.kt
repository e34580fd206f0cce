/*
 * Converts between JSON objects and ArticleTopperItem.Content for Moshi. Nested values go to
 * delegate adapters for a Badge list, strings, ArticleTopperAttribution, and ContentItem with any
 * payload type. fromJson reads nine keys and records in a bitmask which defaultable parameters
 * appeared. It then builds the object either directly or through the defaults constructor, which
 * is found by reflection and cached in constructorRef. toJson writes all nine keys in a fixed
 * order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ArticleTopperItem_ContentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArticleTopperItem.Content>() {
  /**
   * Indexes 0 to 8 follow this order and must match the when branches and the mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("badges", "category", "title",
      "sectionId", "headline", "summary", "attribution", "featuredContent", "theme")

  /**
   * Requests the parameterized type List<Badge> from Moshi, so each element is converted by
   * whatever adapter Moshi supplies for Badge.
   */
  private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, Badge::class.java), emptySet(), "badges")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "category")

  private val nullableArticleTopperAttributionAdapter: JsonAdapter<ArticleTopperItem.ArticleTopperAttribution?> =
      moshi.adapter(ArticleTopperItem.ArticleTopperAttribution::class.java, emptySet(), "attribution")

  /**
   * A wildcard subtype of Any accepts a ContentItem with any payload type. How the concrete item
   * is read or written depends on the adapter Moshi returns for ContentItem.
   */
  private val nullableContentItemOfNullableAnyAdapter: JsonAdapter<ContentItem<out Any?>?> =
      moshi.adapter(Types.newParameterizedType(ContentItem::class.java, Types.subtypeOf(Any::class.java)), emptySet(),
      "featuredContent")

  @Volatile
  private var constructorRef: Constructor<ArticleTopperItem.Content>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ArticleTopperItem.Content").append(')')
    }

  public override fun fromJson(reader: JsonReader): ArticleTopperItem.Content {
    var badges: List<Badge>? = null
    var category: String? = null
    var title: String? = null
    var sectionId: String? = null
    var headline: String? = null
    var summary: String? = null
    var attribution: ArticleTopperItem.ArticleTopperAttribution? = null
    var featuredContent: ContentItem<out Any?>? = null
    var theme: String? = null
    // Each key read clears bit (1 shl index), and the bits still set are later passed as the
    // parameters to replace with defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          badges = nullableListOfBadgeAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          category = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          sectionId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          headline = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          summary = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          attribution = nullableArticleTopperAttributionAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          // Unlike every other branch, this one leaves mask0 unchanged. Bit 0x80 therefore stays
          // set on both paths, and featuredContent has no effect on which path runs.
          featuredContent = nullableContentItemOfNullableAnyAdapter.fromJson(reader)
        }
        8 -> {
          theme = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // -384 equals ~0x17F, which is -1 with bits 0 to 6 and bit 8 cleared. So the direct call runs
    // when the eight keys other than featuredContent all appeared, and featuredContent is whatever
    // was read, or null. Example: if theme is missing, bit 0x100 stays set, mask0 is -128, and the
    // reflective path runs.
    return if (mask0 == -384) {
      // All parameters with defaults were read, invoke directly.
      ArticleTopperItem.Content(
          badges = badges,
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
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ArticleTopperItem.Content> = this.constructorRef ?:
          ArticleTopperItem.Content::class.java.getDeclaredConstructor(MutableList::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, ArticleTopperItem.ArticleTopperAttribution::class.java,
          ContentItem::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // The trailing mask and null marker tell the defaults constructor which parameters to
      // replace with their defaults.
      localConstructor.newInstance(
          badges,
          category,
          title,
          sectionId,
          headline,
          summary,
          attribution,
          featuredContent,
          theme,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ArticleTopperItem.Content?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("badges")
    nullableListOfBadgeAdapter.toJson(writer, value_.badges)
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
    // Written through the wildcard adapter, so the shape of this value in the output depends on
    // the ContentItem adapter Moshi supplies.
    nullableContentItemOfNullableAnyAdapter.toJson(writer, value_.featuredContent)
    writer.name("theme")
    nullableStringAdapter.toJson(writer, value_.theme)
    writer.endObject()
  }
}
