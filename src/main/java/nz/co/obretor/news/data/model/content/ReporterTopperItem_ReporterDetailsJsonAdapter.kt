/*
 * Converts ReporterTopperItem.ReporterDetails to and from a JSON object whose keys differ from the
 * property names: authorName becomes title, image becomes imageUrl, and honoursAndAwards becomes
 * honorsAwards. Likewise xHandle, facebookHandle and linkedInHandle become xTwitter, facebook and
 * linkedin. fromJson reads keys in any order, keeps each value in a local and clears one bit per
 * property in an int mask. It then builds the object directly when all ten keys were present, or
 * through a cached reflective constructor that supplies declared defaults for the missing ones.
 * toJson writes all ten keys back under their JSON names.
 */
package nz.co.obretor.news.data.model.content

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ReporterTopperItem_ReporterDetailsJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReporterTopperItem.ReporterDetails>() {
    /**
     * Position in this list is the when branch index in fromJson, so inserting a key means
     * renumbering the branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("authorName", "image",
            "role", "shortBio", "fullBio", "honoursAndAwards", "email", "xHandle",
            "facebookHandle", "linkedInHandle")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "title")

    /**
     * Honours arrive as a JSON array of strings, and the whole list may be null.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "honorsAwards")

    /**
     * Looked up once with the ten property types, then Integer.TYPE for the mask and the marker
     * type, matching the argument list passed at the end of fromJson.
     */
    @Volatile
    private var constructorRef: Constructor<ReporterTopperItem.ReporterDetails>? = null

    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("ReporterTopperItem.ReporterDetails").append(')')
    }

    override fun fromJson(reader: JsonReader): ReporterTopperItem.ReporterDetails {
        // Bit n (0x1 up to 0x200) stands for option n and stays set if that key never appears.
        var mask = -1
        reader.beginObject()
        var title: String? = null
        var imageUrl: String? = null
        var role: String? = null
        var shortBio: String? = null
        var fullBio: String? = null
        var honorsAwards: List<String>? = null
        var email: String? = null
        var xTwitter: String? = null
        var facebook: String? = null
        var linkedin: String? = null
        while (reader.hasNext()) {
            // Any name outside options yields -1, and both the name and its value are consumed so
            // the loop stays aligned on the next pair.
            when (reader.selectName(this.options)) {
                -1 -> reader.skipName()
                .also {
                    reader.skipValue()
                }
                0 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000001.inv())
                }
                1 -> {
                    imageUrl = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000002.inv())
                }
                2 -> {
                    role = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000004.inv())
                }
                3 -> {
                    shortBio = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000008.inv())
                }
                4 -> {
                    fullBio = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000010.inv())
                }
                5 -> {
                    // Unlike the stories list in the Content adapter, a null array is accepted
                    // here.
                    honorsAwards = this.nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and (0x00000020.inv())
                }
                6 -> {
                    email = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000040.inv())
                }
                7 -> {
                    xTwitter = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000080.inv())
                }
                8 -> {
                    facebook = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000100.inv())
                }
                9 -> {
                    linkedin = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and (0x00000200.inv())
                }
            }
        }
        reader.endObject()
        // Every property was read, so no constructor defaults are needed.
        if (mask == -1024) {
            return ReporterTopperItem.ReporterDetails(title, imageUrl, role, shortBio, fullBio,
                    honorsAwards, email, xTwitter, facebook, linkedin)
        }
        val localConstructor: Constructor<ReporterTopperItem.ReporterDetails> =
                this.constructorRef ?: ReporterTopperItem.ReporterDetails::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, List::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, Integer.TYPE,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, and the mask tells the constructor which
        // arguments to replace with defaults.
        return localConstructor.newInstance(title, imageUrl, role, shortBio, fullBio, honorsAwards,
                email, xTwitter, facebook, linkedin, mask, null)
    }

    /**
     * Every property is written, so whether null values appear depends on the writer's null
     * handling rather than on this method.
     */
    override fun toJson(writer: JsonWriter, details: ReporterTopperItem.ReporterDetails?) {
        if (details == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authorName")
        this.nullableStringAdapter.toJson(writer, details.title)
        writer.name("image")
        this.nullableStringAdapter.toJson(writer, details.imageUrl)
        writer.name("role")
        this.nullableStringAdapter.toJson(writer, details.role)
        writer.name("shortBio")
        this.nullableStringAdapter.toJson(writer, details.shortBio)
        writer.name("fullBio")
        this.nullableStringAdapter.toJson(writer, details.fullBio)
        writer.name("honoursAndAwards")
        this.nullableListOfStringAdapter.toJson(writer, details.honorsAwards)
        writer.name("email")
        this.nullableStringAdapter.toJson(writer, details.email)
        writer.name("xHandle")
        this.nullableStringAdapter.toJson(writer, details.xTwitter)
        writer.name("facebookHandle")
        this.nullableStringAdapter.toJson(writer, details.facebook)
        writer.name("linkedInHandle")
        this.nullableStringAdapter.toJson(writer, details.linkedin)
        writer.endObject()
    }
}
