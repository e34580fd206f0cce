/*
 * Converts a VideoItem.BrightcoveProperties to and from a JSON object with the keys
 * brightcoveAccount, brightcoveVideoId and policyKey, using one shared Moshi string adapter for
 * all three. fromJson records which keys it met in a bitmask. It then calls either the public
 * constructor or a cached defaults constructor, so absent keys keep their Kotlin defaults. toJson
 * writes all three properties back under the same keys.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoItem_BrightcovePropertiesJsonAdapter(moshi: Moshi) : JsonAdapter<VideoItem.BrightcoveProperties>() {
    /**
     * Key order here fixes the indexes that selectName returns in fromJson: 0 for account, 1 for
     * video id, 2 for policy key.
     */
    private val options = JsonReader.Options.of("brightcoveAccount", "brightcoveVideoId", "policyKey")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "brightcoveAccount")
    /**
     * Looked up on first need and then reused; two concurrent first calls may each look it up, and
     * both get an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<VideoItem.BrightcoveProperties>? = null

    override fun toString(): String {
        return StringBuilder(52).append("GeneratedJsonAdapter(").append("VideoItem.BrightcoveProperties")
            .append(')').toString()
    }

    override fun fromJson(reader: JsonReader): VideoItem.BrightcoveProperties {
        reader.beginObject()
        var brightcoveAccount: String? = null
        var brightcoveVideoId: String? = null
        var policyKey: String? = null
        // Starts with every bit set, and each key read clears its bit, so a set bit marks a
        // parameter left to its default. A key given as JSON null still clears its bit and passes
        // null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    brightcoveAccount = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    brightcoveVideoId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    policyKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                -1 -> {
                    // Unknown keys are consumed together with their values instead of failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with the low three bits cleared, reached only when all three keys
        // appeared. With only brightcoveVideoId present the mask is 0xfffffffd, so the defaults
        // path runs and account and policy key take their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return VideoItem.BrightcoveProperties(brightcoveAccount, brightcoveVideoId, policyKey)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VideoItem.BrightcoveProperties> =
                this.constructorRef ?:
                    VideoItem.BrightcoveProperties::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // The trailing arguments are the mask and a null marker, matching the extra parameters
            // of the synthetic constructor looked up above.
            return localConstructor.newInstance(brightcoveAccount, brightcoveVideoId, policyKey,
                mask0, null)
        }
    }

    /**
     * A null value throws; callers writing optional values must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, properties: VideoItem.BrightcoveProperties?) {
        if (properties == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brightcoveAccount")
        nullableStringAdapter.toJson(writer, properties.brightcoveAccount)
        writer.name("brightcoveVideoId")
        nullableStringAdapter.toJson(writer, properties.brightcoveVideoId)
        writer.name("policyKey")
        nullableStringAdapter.toJson(writer, properties.policyKey)
        writer.endObject()
    }
}
