/*
 * Maps TaboolaAdItem.Content to a JSON object with four optional string keys: pageType, pageUrl,
 * placementName and mode. All four are read and written through one shared nullable String
 * adapter. fromJson clears one mask bit for each key it sees. When all four keys arrived it uses
 * the plain constructor; otherwise it hands the mask to the cached synthetic defaults constructor,
 * so missing keys take their defaults. toJson writes the placementMode property under the key
 * mode.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [TaboolaAdItem.Content].
 */
@Suppress("unused")
class TaboolaAdItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<TaboolaAdItem.Content>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "pageType",
        "pageUrl",
        "placementName",
        "mode",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "pageType")

    @Volatile
    private var constructorRef: Constructor<TaboolaAdItem.Content>? = null

    /**
     * Capacity 43 is the exact length of GeneratedJsonAdapter(TaboolaAdItem.Content): 21 plus 21
     * plus 1.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("TaboolaAdItem.Content").append(')')
    }

    override fun fromJson(reader: JsonReader): TaboolaAdItem.Content {
        reader.beginObject()
        // Bit i stands for parameter i in options order. Reading a key clears its bit even when
        // the value is null, so an explicit null is passed through rather than replaced by the
        // default.
        var maskInt = -1
        var pageType: String? = null
        var pageUrl: String? = null
        var placementName: String? = null
        var mode: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options, and their values of any shape, are skipped, so unknown
                    // fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    pageType = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    pageUrl = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    placementName = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    mode = nullableStringAdapter.fromJson(reader)
                    maskInt = maskInt and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        // Reached only when all four keys were present: -1 with bits 0 to 3 cleared is 0xFFFFFFF0.
        // A repeated key clears the same bit again, and its last value wins.
        if (maskInt == 0xFFFFFFF0.toInt()) {
            return TaboolaAdItem.Content(
                pageType,
                pageUrl,
                placementName,
                mode,
            )
        }
        val localConstructor: Constructor<TaboolaAdItem.Content> = constructorRef ?: TaboolaAdItem.Content::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // With only pageType and mode present the mask is 0xFFFFFFF6. Bits 1 and 2 stay set, so
        // pageUrl and placementName get their defaults; the trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
            pageType,
            pageUrl,
            placementName,
            mode,
            maskInt,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: TaboolaAdItem.Content?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pageType")
        nullableStringAdapter.toJson(writer, value.pageType)
        writer.name("pageUrl")
        nullableStringAdapter.toJson(writer, value.pageUrl)
        writer.name("placementName")
        nullableStringAdapter.toJson(writer, value.placementName)
        writer.name("mode")
        nullableStringAdapter.toJson(writer, value.placementMode)
        writer.endObject()
    }
}
