/*
 * Reads and writes any SectionInfo node by dispatching on the JSON "type" label to the generated
 * adapter of the matching subtype. Moshi finds this class by its name whenever a SectionInfo
 * adapter is requested, including for nested sub-section lists.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Runtime JsonAdapter for [SectionInfo] sealed interface that handles polymorphic deserialization.
 */
internal class SectionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfo>() {

    /**
     * An unrecognised type value yields Unknown instead of failing. Only the three labelled
     * subtypes can be written, since Unknown has no label.
     */
    private val runtimeAdapter: JsonAdapter<SectionInfo> =
        PolymorphicJsonAdapterFactory.of(SectionInfo::class.java, "type")
            .withSubtype(SectionInfo.Link::class.java, "link")
            .withSubtype(SectionInfo.Section::class.java, "section")
            .withSubtype(SectionInfo.Story::class.java, "story")
            .withDefaultValue(SectionInfo.Unknown)
            .create(SectionInfo::class.java, emptySet(), moshi) as JsonAdapter<SectionInfo>

    override fun fromJson(reader: JsonReader): SectionInfo? {
        return runtimeAdapter.fromJson(reader)
    }

    override fun toJson(writer: JsonWriter, value: SectionInfo?) {
        runtimeAdapter.toJson(writer, value)
    }
}
