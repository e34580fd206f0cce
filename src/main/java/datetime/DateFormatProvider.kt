package datetime

import android.content.Context
import android.text.format.DateFormat

/**
 * Date and time formats that follow the device's settings, read once when the app starts.
 */
object DateFormatProvider {

    var is24HourFormat: Boolean = false
        private set

    fun initialize(context: Context) {
        is24HourFormat = DateFormat.is24HourFormat(context)
    }
}
