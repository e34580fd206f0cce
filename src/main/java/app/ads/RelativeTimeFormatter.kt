package app.ads

import android.content.res.Resources
import d8.d_2
import nz.co.obretor.news.R
import z7.q_2
import z7.t_2
import java.util.Locale

class RelativeTimeFormatter(private val resources: Resources) {

    private val zone by lazy { q_2.k("Pacific/Auckland") }
    /**
     * An English-language device locale of any region collapses to plain English, so every English
     * user gets the same names and AM/PM markers.
     */
    private val locale = if (Locale.getDefault().language == Locale.ENGLISH.language) {
        Locale.ENGLISH
    } else Locale.getDefault()
    private val timeFormat = b8.b_2.h("h:mma", locale)
    private val dayTimeFormat = b8.b_2.h("EEEE h:mma", locale)
    private val shortDateFormat = b8.b_2.h("EEE, MMM d", locale)
    private val dayDateFormat = b8.b_2.h("EEEE d MMM", locale)
    private val longDateFormat = b8.b_2.h("MMMM d, yyyy", locale)
    private val isoFormatter by lazy { b8.b_2.o }
    private val zonedFormatter by lazy { isoFormatter.o(zone) }

    fun formatDateTime(dateTime: d_2?): String {
        return dateTime?.let {
            dayDateFormat.o(q_2.n())
                .b(dateTime)
        } ?: ""
    }

    fun formatIsoDateTime(dateTime: d_2? = now(), zoned: Boolean = true): String {
        return dateTime?.let {
            (if (zoned) zonedFormatter else isoFormatter).b(dateTime)
        } ?: ""
    }

    // Under an hour: minutes ago; today: time; within a day before today: weekday and time;
    // within a year: short date; otherwise the full date.
    fun formatRelativeTime(t: t_2?): String {
        if (t == null) return ""

        val now = now()

        // Whole minutes from t up to now; a timestamp in the future gives a negative count, which
        // also lands in the minutes branch.
        val difference = d8.b_2.MINUTES.between(t, now)
        val systemZone = q_2.n()
        // Start of the previous day in the system zone, so the day-level checks compare calendar
        // days rather than elapsed hours.
        val nowDay = now.u(systemZone).q().b(z7.h.e)
        val dateDay = t.u(systemZone).q()

        return if (difference < 60) {
            resources.getQuantityString(
                R.plurals.numberOfMinutes,
                difference.toInt(),
                difference.toInt()
            )
        } else if (dateDay.j(nowDay)) {
            // The pattern yields upper-case AM/PM; lower-casing gives e.g. "3:05pm".
            timeFormat.o(systemZone).b(t)
                .replace("AM", "am")
                .replace("PM", "pm")
        } else if (d8.b_2.HOURS.between(dateDay, nowDay) < 24) {
            dayTimeFormat.o(systemZone).b(t)
                .replace("AM", "am")
                .replace("PM", "pm")
        } else if (d8.b_2.MONTHS.between(t, now) < 12) {
            shortDateFormat.o(systemZone).b(t)
        } else {
            longDateFormat.o(systemZone).b(t)
        }
    }

    private fun now(): t_2 = t_2.B()
}
