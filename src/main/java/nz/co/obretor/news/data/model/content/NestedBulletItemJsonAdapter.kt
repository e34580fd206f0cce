/*
 * Converts NestedBulletItem to and from a JSON object whose four keys all map to nullable
 * constructor parameters with defaults. fromJson records in a bitmask which keys appeared. If any
 * key is missing, it calls the default-filling constructor, which is looked up once by reflection
 * and cached in constructorRef. toJson writes all four keys in order through nullable adapters.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NestedBulletItemJsonAdapter(
    moshi: Moshi
  ) : JsonAdapter<NestedBulletItem>() {
    @Volatile
    private var constructorRef: Constructor<NestedBulletItem>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("isOrdered", "marker", "text", "level")

    /**
     * The boxed javaObjectType classes, used here and for level, let JSON null decode to null
     * instead of needing a primitive.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "isOrdered")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "marker")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "level")

    /**
     * Capacity 38 equals the length of the built string.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("NestedBulletItem").append(')')
    }

    override fun fromJson(reader: JsonReader): NestedBulletItem {
        var isOrdered: Boolean? = null
        var marker: String? = null
        var text: String? = null
        var level: Int? = null
        // Bits 0 to 3 track isOrdered, marker, text and level. A key clears its bit when present,
        // even if its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isOrdered = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    marker = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 means all four keys were seen. For {"text":"a"} the mask ends at 0xfffffffb,
        // so the reflective branch runs and level gets its default of 1. A "level": null entry
        // clears bit 3, so level stays null.
        return if (mask0 == 0xfffffff0.toInt()) {
            NestedBulletItem(
                isOrdered = isOrdered,
                marker = marker,
                text = text,
                level = level
            )
        } else {
            // The synthetic constructor fills in defaults for the parameters whose mask bits are still set.
            val constructorRef = this.constructorRef ?:
                NestedBulletItem::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask fills the primitive int parameter, and the trailing null fills the
            // DEFAULT_CONSTRUCTOR_MARKER slot from the lookup above.
            constructorRef.newInstance(isOrdered, marker, text, level, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: NestedBulletItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isOrdered")
        nullableBooleanAdapter.toJson(writer, value_.isOrdered)

        writer.name("marker")
        nullableStringAdapter.toJson(writer, value_.marker)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)

        writer.endObject()
    }
}
