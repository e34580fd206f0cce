package nz.co.obretor.news.data.source.persistence.db

import androidx.room.TypeConverter
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

/**
 * Dates are stored as epoch milliseconds so "date < :date" compares instants; they read back in
 * UTC, as the original zone is not kept.
 */
class DateTimeConverters {

    @TypeConverter
    fun fromEpochMillis(value: Long?): ZonedDateTime? =
        value?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }

    @TypeConverter
    fun toEpochMillis(date: ZonedDateTime?): Long? = date?.toInstant()?.toEpochMilli()
}
