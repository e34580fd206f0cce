/*
 * Converts VideoItem.Content to and from JSON, mapping several JSON keys to differently named
 * properties: image to imageUrl, vertical to isVertical, bcProperties to video and bcPayload to
 * videoMetadata. Nested values go through Moshi adapters for BrightcoveProperties, Additional,
 * BrightcoveMetadata and a List of Badge, all obtained from the Moshi instance given to the
 * constructor. fromJson tracks which of the eleven keys appeared in a bitmask and chooses between
 * the plain constructor and a cached defaults constructor. toJson writes the same eleven keys in
 * the same order.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.Additional
import java.lang.reflect.Constructor

class VideoItem_ContentJsonAdapter(moshi: Moshi) : JsonAdapter<VideoItem.Content>() {
    /**
     * Each name's position is its selectName index in fromJson, so reordering this list means
     * renumbering the when branches and their mask bits to match.
     */
    private val options = JsonReader.Options.of("caption", "source", "length", "image", "vertical",
        "bcProperties", "imaUrl", "additional", "bcPayload", "description", "badges")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "caption")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isVertical")
    /**
     * The property names passed here, video and videoMetadata, differ from the JSON keys
     * bcProperties and bcPayload they are read from.
     */
    private val nullableBrightcovePropertiesAdapter: JsonAdapter<VideoItem.BrightcoveProperties?> =
        moshi.adapter(VideoItem.BrightcoveProperties::class.java, emptySet(), "video")
    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
        moshi.adapter(Additional::class.java, emptySet(), "additional")
    private val nullableBrightcoveMetadataAdapter: JsonAdapter<VideoItem.BrightcoveMetadata?> =
        moshi.adapter(VideoItem.BrightcoveMetadata::class.java, emptySet(), "videoMetadata")
    /**
     * Badges are requested as a parameterized List of Badge so Moshi supplies a list adapter built
     * on the Badge element adapter.
     */
    private val nullableListOfBadgeAdapter: JsonAdapter<List<Badge>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Badge::class.java), emptySet(), "badges")
    /**
     * Cached defaults constructor, resolved the first time an object arrives with at least one key
     * missing.
     */
    @Volatile
    private var constructorRef: Constructor<VideoItem.Content>? = null

    override fun toString(): String {
        return StringBuilder(39).append("GeneratedJsonAdapter(").append("VideoItem.Content").append(')')
            .toString()
    }

    override fun fromJson(reader: JsonReader): VideoItem.Content {
        // Starts as false rather than null, so both constructor calls below receive a value even
        // when the vertical key never appears.
        var isVertical: Boolean? = false
        reader.beginObject()
        var caption: String? = null
        var source: String? = null
        var length: String? = null
        var image: String? = null
        var video: VideoItem.BrightcoveProperties? = null
        var imaUrl: String? = null
        var additional: Additional? = null
        var videoMetadata: VideoItem.BrightcoveMetadata? = null
        var description: String? = null
        var badges: List<Badge>? = null
        // Bit n set means constructor parameter n was not seen and should take its default; bits 0
        // to 10 follow the order of the options list.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    caption = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x01.inv()
                }
                1 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x02.inv()
                }
                2 -> {
                    length = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x04.inv()
                }
                3 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x08.inv()
                }
                4 -> {
                    // isVertical is the only non-nullable property, so a JSON null for vertical
                    // throws a JsonDataException naming both the property isVertical and the key
                    // vertical.
                    isVertical = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVertical",
                        "vertical",
                        reader)

                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    video = nullableBrightcovePropertiesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    imaUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    additional = nullableAdditionalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    videoMetadata = nullableBrightcoveMetadataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    badges = nullableListOfBadgeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    // Keys outside the options list are consumed and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff800 is -1 with bits 0 to 10 cleared, so the direct constructor runs only when all
        // eleven keys were present. If only badges were missing, the mask would be 0xfffff800 or
        // 0x400, which is 0xfffffc00, and the defaults constructor supplies the default for
        // badges.
        if (mask0 == 0xfffff800.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return VideoItem.Content(caption, source, length, image, isVertical!!, video,
                    imaUrl, additional, videoMetadata, description, badges)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<VideoItem.Content> = this.constructorRef ?: VideoItem.Content::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java, String::class.java, String::class.java, Boolean::class.java,
                    VideoItem.BrightcoveProperties::class.java,
                String::class.java, Additional::class.java,
                    VideoItem.BrightcoveMetadata::class.java,
                String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
            }
            // isVertical is passed even when vertical was absent; its mask bit 0x10 then stays
            // set, so the constructor uses its own default instead of the false held here.
            return localConstructor.newInstance(caption, source, length, image,
                isVertical,
                video, imaUrl, additional, videoMetadata, description, badges, mask0,
                null)
        }
    }

    /**
     * A null Content throws at once. Null properties inside it are handed to the nullable adapters
     * unchanged.
     */
    override fun toJson(writer: JsonWriter, content: VideoItem.Content?) {
        if (content == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("caption")
        nullableStringAdapter.toJson(writer, content.caption)
        writer.name("source")
        nullableStringAdapter.toJson(writer, content.source)
        writer.name("length")
        nullableStringAdapter.toJson(writer, content.length)
        writer.name("image")
        // The imageUrl property goes under the image key, mirroring how fromJson reads it.
        nullableStringAdapter.toJson(writer, content.imageUrl)
        writer.name("vertical")
        booleanAdapter.toJson(writer, content.isVertical)
        writer.name("bcProperties")
        nullableBrightcovePropertiesAdapter.toJson(writer, content.video)
        writer.name("imaUrl")
        nullableStringAdapter.toJson(writer, content.imaUrl)
        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, content.additional)
        writer.name("bcPayload")
        nullableBrightcoveMetadataAdapter.toJson(writer, content.videoMetadata)
        writer.name("description")
        nullableStringAdapter.toJson(writer, content.description)
        writer.name("badges")
        nullableListOfBadgeAdapter.toJson(writer, content.badges)
        writer.endObject()
    }
}
