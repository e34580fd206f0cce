/*
 * Property delegates backed by SharedPreferences. Each read goes straight to the stored value and
 * each write opens its own edit, so the delegate holds no copy of the value between calls.
 */
package ui.view

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads never return null because the default covers a missing key, and edit applies writes
 * asynchronously.
 */
fun SharedPreferences.boolean(key: String, default: Boolean) = object : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return getBoolean(key, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        edit { putBoolean(key, value) }
    }
}

fun SharedPreferences.string(key: String, default: String?) =
    object : ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
            return getString(key, default)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
            // A null string removes the key, so the next read returns the default again instead of
            // a stored null.
            if (value != null) {
                edit { putString(key, value) }
            } else {
                edit { remove(key) }
            }
        }
    }

/**
 * Removes the key in its own edit; later reads through boolean or string fall back to their
 * defaults.
 */
fun SharedPreferences.remove(key: String) {
    edit { remove(key) }
}
