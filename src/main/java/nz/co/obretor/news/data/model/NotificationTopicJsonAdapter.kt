/*
 * Converts NotificationTopic to and from JSON for Moshi. fromJson matches each key by index
 * against options, reads its value with the shared String or Boolean adapter and records in a
 * bitmask which of the seven properties appeared. It then calls either the plain constructor or
 * the cached default-argument constructor. toJson writes the same seven keys.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationTopicJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationTopic>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "topic",
        "group",
        "type",
        "master",
        "pathOrAlias",
        "onboarding"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "title")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isMaster")

    /**
     * Reflective handle to the synthetic default-argument constructor, looked up on the first read
     * that lacks a key and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<NotificationTopic>? = null

    /**
     * 39 is the exact length of GeneratedJsonAdapter(NotificationTopic): 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("NotificationTopic").append(')')
    }

    override fun fromJson(reader: JsonReader): NotificationTopic {
        reader.beginObject()

        var title: String? = null
        var topic: String? = null
        var group: String? = null
        var type: String? = null
        var master: Boolean? = null
        var pathOrAlias: String? = null
        var onboarding: Boolean? = null

        // Each property read clears its bit; -128 means every property was present.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key: both its name and its value are skipped, and the mask is
                    // left unchanged.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }

                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Clearing a bit marks that parameter as supplied; for example, with only
                    // title and master present, bits 0 and 4 are cleared and the mask ends at -18.
                    mask0 = mask0 and -2
                }

                1 -> {
                    topic = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -3
                }

                2 -> {
                    group = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }

                3 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -9
                }

                4 -> {
                    // A JSON null still clears the bit, so an explicit null leaves isMaster null,
                    // while an absent key gives the default false.
                    master = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -17
                }

                5 -> {
                    pathOrAlias = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -33
                }

                6 -> {
                    onboarding = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -65
                }
            }
        }

        reader.endObject()

        // No bit from 0 to 6 remains set, so no default is needed and the plain constructor is
        // used.
        if (mask0 == -128) {
            return NotificationTopic(
                title = title,
                topic = topic,
                group = group,
                type = type,
                isMaster = master,
                pathOrAlias = pathOrAlias,
                usedInOnboarding = onboarding
            )
        }

        var result = constructorRef
        if (result == null) {
            result = NotificationTopic::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                String::class.java,
                Boolean::class.javaObjectType,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
        }

        // Each set bit in the mask tells the synthetic constructor to replace that parameter with
        // its declared default; the trailing null fills the marker parameter.
        return result.newInstance(
            title,
            topic,
            group,
            type,
            master,
            pathOrAlias,
            onboarding,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: NotificationTopic?) {
        // Null is rejected here rather than written; wrapping the adapter with nullSafe makes
        // Moshi emit JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All seven keys are written even when fields are null; whether those nulls reach the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()

        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)

        writer.name("topic")
        nullableStringAdapter.toJson(writer, value_.topic)

        writer.name("group")
        nullableStringAdapter.toJson(writer, value_.group)

        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("master")
        nullableBooleanAdapter.toJson(writer, value_.isMaster)

        writer.name("pathOrAlias")
        nullableStringAdapter.toJson(writer, value_.pathOrAlias)

        writer.name("onboarding")
        nullableBooleanAdapter.toJson(writer, value_.usedInOnboarding)

        writer.endObject()
    }
}
