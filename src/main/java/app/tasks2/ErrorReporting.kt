package app.tasks2

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

/*
** Includes methods to assist when reading fields from the API
*/

private fun logMissingField(missingField: String) {
    // The message carries only the field name, so the same key gives grouped log lines.
    Firebase.crashlytics.log("Missing expected field from API: $missingField")
}

/**
 * Verifies this value is not null
 *
 * If it is null, then [missingField] is logged to Firebase Crashlytics and an [IllegalStateException] will be thrown
 *
 * @param missingField Used for the text reported to Firebase Crashlytics and the exception
 */
fun <T : Any> T?.requireField(missingField: String): T =
    if (this == null) {
        // The field is logged before throwing, so the breadcrumb is recorded even if the exception
        // is caught upstream.
        logMissingField(missingField)
        throw IllegalStateException("Missing required data from API: $missingField")
    } else {
        this
    }

/**
 * Verifies this value is not null
 *
 * If it is null, then [missingField] is logged to Firebase Crashlytics,
 * but this value will still be returned
 *
 * @param missingField Used for the text reported to Firebase Crashlytics
 * @return This value
 */
fun <T : Any> T?.reportIfMissing(missingField: String): T? {
    if (this == null) {
        logMissingField(missingField)
    }

    return this
}

/**
 * Verifies this string is not null
 *
 * If it is null, then [missingField] is logged to Firebase Crashlytics,
 * and [replacement] will be returned ("" by default)
 *
 * @param missingField Used for the text reported to Firebase Crashlytics
 * @param replacement The fallback value, if this string was null
 * @return This string, or the [replacement] value
 */
fun String?.fallbackIfMissing(missingField: String, replacement: String = ""): String {
    // Only null falls back. An empty string is returned unchanged and is not logged.
    if (this == null) {
        logMissingField(missingField)
        return replacement
    }

    return this
}

/**
 * Verifies this string is neither null nor empty
 *
 * If it is, then [missingField] is logged to Firebase Crashlytics,
 * but this string will still be returned
 *
 * @param missingField Used for the text reported to Firebase Crashlytics
 * @return This string
 */
fun String?.reportIfBlank(missingField: String): String? {
    // Unlike fallbackIfMissing, an empty string is also logged, but the value is returned as is,
    // so null still reaches the caller.
    if (this.isNullOrEmpty()) {
        logMissingField(missingField)
    }

    return this
}
