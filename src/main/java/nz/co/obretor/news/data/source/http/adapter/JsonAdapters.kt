package nz.co.obretor.news.data.source.http.adapter

import androidx.annotation.Keep
import app.ads.DebugFlags
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Handwritten adapters that convert between JSON values and usable data types.
 */
@Keep
class JsonAdapters {

    /**
     * Parses a string value into a [LocalDate]
     */
    @FromJson
    fun localDateFromJson(value: String?) = value?.let {
        // ISO_LOCAL_DATE is used for both parsing and formatting, so dates read in come back
        // out in the same form.
        LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
    }

    /**
     * Formats a [LocalDate] into a string
     */
    @ToJson
    fun localDateToJson(value: LocalDate?) = value?.format(DateTimeFormatter.ISO_LOCAL_DATE)

    /**
     * Parses a string into a [ZonedDateTime]; returns null when it cannot be parsed
     */
    @FromJson
    fun zonedDateTimeFromJson(value: String?): ZonedDateTime? {
        try {
            // A null input returns null without attempting a parse.
            return value?.let { ZonedDateTime.parse(value) }
        } catch (ex: DateTimeParseException)  {
            // A malformed date is logged to Crashlytics only when crash reporting is enabled.
            // Either way the field becomes null, so parsing the rest of the document goes on.
            if (DebugFlags.isCrashReportingEnabled()) {
                Firebase.crashlytics.log("Failed to parse date time from: $value")
                Firebase.crashlytics.recordException(ex)
            }
            return null
        }
    }

    /**
     * Formats a [ZonedDateTime] into a string
     */
    @ToJson
    fun zonedDateTimeToJson(value: ZonedDateTime?) = value?.format(DateTimeFormatter.ISO_ZONED_DATE_TIME)

    /**
     * Writing a [JSONObject] back to json is not supported.
     */
    @ToJson
    fun jsonObjectToJson(value: JSONObject?): String = TODO()

    /**
     * Reads a json object into a [JSONObject]; any other value is skipped and yields null.
     */
    @FromJson
    fun jsonObjectFromJson(reader: JsonReader): JSONObject? {
        // The hasNext check keeps peek from running past the end of an enclosing container. A
        // non-object value must still be consumed so the reader stays aligned.
        return if (reader.hasNext() && reader.peek() === JsonReader.Token.BEGIN_OBJECT) {
            nextJSONObject(reader)
        } else {
            reader.skipValue()
            null
        }
    }

    private fun nextJSONObject(reader: JsonReader) = JSONObject().apply {
        require(reader.peek() === JsonReader.Token.BEGIN_OBJECT)
        reader.beginObject()
        // Each name is followed by exactly one value, read recursively, so nested objects and
        // arrays keep their structure.
        while (reader.peek() !== JsonReader.Token.END_OBJECT) {
            put(reader.nextName(), readJSONValue(reader))
        }
        reader.endObject()
    }

    private fun nextJSONArray(reader: JsonReader) = JSONArray().apply {
        require(reader.peek() === JsonReader.Token.BEGIN_ARRAY)
        reader.beginArray()
        while (reader.peek() !== JsonReader.Token.END_ARRAY) {
            put(readJSONValue(reader))
        }
        reader.endArray()
    }

    /**
     * Containers are built as JSONObject or JSONArray. Scalars and null come from Moshi's generic
     * value reader.
     */
    private fun readJSONValue(reader: JsonReader): Any? = when (reader.peek()) {
        JsonReader.Token.BEGIN_ARRAY -> nextJSONArray(reader)
        JsonReader.Token.BEGIN_OBJECT -> nextJSONObject(reader)
        else -> reader.readJsonValue()
    }
}
