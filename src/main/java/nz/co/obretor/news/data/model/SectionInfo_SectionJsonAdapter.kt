/*
 * Converts a Section node to and from a JSON object with the same read path as the Link adapter:
 * known keys go into locals, a bit mask records which parameters appeared, and the object is built
 * directly or through the defaults constructor. The subSection list is read through Moshi's List
 * of SectionInfo adapter, so each child goes back through the type dispatch. The id property maps
 * to the sectionId key.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import nz.co.obretor.news.data.model.SectionInfo.Section
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for [SectionInfo.Section]
 */
public class SectionInfo_SectionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SectionInfo.Section>() {
    /**
     * Key order fixes the index selectName returns, and so the bit each field clears, from bit 0
     * for sectionId up to bit 5 for additional.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sectionId", "title", "isHome",
            "isLatest", "subSection", "additional")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * The boxed Boolean type lets a JSON null or a missing key stay null instead of becoming
     * false.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isHome")

    private val nullableListOfSectionInfoAdapter: JsonAdapter<List<SectionInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SectionInfo::class.java),
            emptySet(), "subSections")

    private val nullableAdditionalAdapter: JsonAdapter<Additional?> =
            moshi.adapter(Additional::class.java, emptySet(), "additional")

    /**
     * 41 is the exact length: 21 for the prefix, 19 for the name and 1 for the bracket.
     */
    public override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("SectionInfo.Section").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<Section>? = null

    public override fun fromJson(reader: JsonReader): Section {
        var id: String? = null
        var title: String? = null
        var isHome: Boolean? = null
        var isLatest: Boolean? = null
        var subSections: List<SectionInfo>? = null
        var additional: Additional? = null
        // All six parameters have defaults, so each one clears its own bit, and any bit still set
        // means that key was absent from the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also skips a nested object or array under an unknown key, which
                    // keeps the reader aligned on the next name.
                    reader.skipValue()
                }
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    isHome = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    isLatest = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    subSections = nullableListOfSectionInfoAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    additional = nullableAdditionalAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with bits 0 to 5 cleared, meaning all six keys were present. For example, an
        // object with only sectionId and title leaves the mask at -4, so the defaults constructor
        // supplies null for the other four.
        if (mask == -64) {
            return Section(
                id = id,
                title = title,
                isHome = isHome,
                isLatest = isLatest,
                subSections = subSections,
                additional = additional
            )
        }
        // The reflective lookup runs once, and later calls reuse the cached constructor.
        val localConstructor: Constructor<Section> = this.constructorRef ?:
                Section::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Boolean::class.javaObjectType, Boolean::class.javaObjectType, List::class.java,
                Additional::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it}
        return localConstructor.newInstance(
            id,
            title,
            isHome,
            isLatest,
            subSections,
            additional,
            mask,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: Section?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sectionId")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("isHome")
        nullableBooleanAdapter.toJson(writer, value_.isHome)
        writer.name("isLatest")
        nullableBooleanAdapter.toJson(writer, value_.isLatest)
        writer.name("subSection")
        // Each child is written through the polymorphic adapter, which adds that child's type
        // label.
        nullableListOfSectionInfoAdapter.toJson(writer, value_.subSections)
        writer.name("additional")
        nullableAdditionalAdapter.toJson(writer, value_.additional)
        writer.endObject()
    }
}
