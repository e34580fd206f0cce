/*
 * Turns date-time values into display strings: a weekday-and-date label, ISO-8601 text, or a
 * relative label chosen by the value's age. The patterns are built once per instance with the
 * chosen locale. Relative and date labels are printed in the device's system zone, while zoned ISO
 * output uses the fixed Pacific/Auckland zone. now() supplies the current time for both the ISO
 * default and the relative comparisons. A null input gives an empty string.
 */
package app.ads

import android.content.res.Resources
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.TemporalAccessor
import nz.co.obretor.news.R
import java.util.Locale

class RelativeTimeFormatter(private val resources: Resources) {

    private val zone by lazy { ZoneId.of("Pacific/Auckland") }
    /**
     * Any English default locale, whatever its region, is reduced to plain Locale.ENGLISH; other
     * languages keep the default locale.
     */
    private val locale = if (Locale.getDefault().language == Locale.ENGLISH.language) {
        Locale.ENGLISH
    } else Locale.getDefault()
    private val timeFormat = DateTimeFormatter.ofPattern("h:mma", locale)
    private val dayTimeFormat = DateTimeFormatter.ofPattern("EEEE h:mma", locale)
    private val shortDateFormat = DateTimeFormatter.ofPattern("EEE, MMM d", locale)
    private val dayDateFormat = DateTimeFormatter.ofPattern("EEEE d MMM", locale)
    private val longDateFormat = DateTimeFormatter.ofPattern("MMMM d, yyyy", locale)
    private val isoFormatter by lazy { DateTimeFormatter.ISO_ZONED_DATE_TIME }
    /**
     * withZone converts the value to the Auckland zone before printing, rather than using the zone
     * the value carries.
     */
    private val zonedFormatter by lazy { isoFormatter.withZone(zone) }

    fun formatDateTime(dateTime: TemporalAccessor?): String {
        return dateTime?.let {
            dayDateFormat.withZone(ZoneId.systemDefault())
                .format(dateTime)
        } ?: ""
    }

    /**
     * With zoned false, the value is printed in its own zone and offset.
     */
    fun formatIsoDateTime(dateTime: TemporalAccessor? = now(), zoned: Boolean = true): String {
        return dateTime?.let {
            (if (zoned) zonedFormatter else isoFormatter).format(dateTime)
        } ?: ""
    }

    // Under an hour: minutes ago; today: time; within a day before today: weekday and time;
    // within a year: short date; otherwise the full date.
    fun formatRelativeTime(t: ZonedDateTime?): String {
        if (t == null) return ""

        val now = now()

        // Counts whole minutes, so 59 minutes 59 seconds ago gives 59; a t in the future gives a
        // negative count and still takes this first branch.
        val difference = ChronoUnit.MINUTES.between(t, now)
        val systemZone = ZoneId.systemDefault()
        // Midnight at the start of today in the system zone; dateDay keeps its time of day for the
        // comparisons below.
        val nowDay = now.withZoneSameInstant(systemZone).toLocalDateTime().with(LocalTime.MIDNIGHT)
        val dateDay = t.withZoneSameInstant(systemZone).toLocalDateTime()

        return if (difference < 60) {
            resources.getQuantityString(
                R.plurals.numberOfMinutes,
                difference.toInt(),
                difference.toInt()
            )
        } else if (dateDay.isAfter(nowDay)) {
            // Used for anything after today's midnight that is at least 60 minutes old; AM and PM
            // are lowercased, so 3:05PM becomes 3:05pm.
            timeFormat.withZone(systemZone).format(t)
                .replace("AM", "am")
                .replace("PM", "pm")
        } else if (ChronoUnit.HOURS.between(dateDay, nowDay) < 24) {
            // Covers the 24 hours before today's midnight, which includes exactly midnight; e.g.
            // with t at Monday 20:00 and now Tuesday 10:00, there are 4 hours from 20:00 to 00:00,
            // giving "Monday 8:00pm".
            dayTimeFormat.withZone(systemZone).format(t)
                .replace("AM", "am")
                .replace("PM", "pm")
        } else if (ChronoUnit.MONTHS.between(t, now) < 12) {
            // Counts whole months, so a value 11 months and 30 days old still gets the short date
            // with no year.
            shortDateFormat.withZone(systemZone).format(t)
        } else {
            longDateFormat.withZone(systemZone).format(t)
        }
    }

    fun now(): ZonedDateTime = ZonedDateTime.now()
}
