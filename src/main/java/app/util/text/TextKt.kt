package app.util.text

/**
 * True when the string is neither null nor blank.
 */
fun String?.isNotNullNorBlank(): Boolean = !isNullOrBlank()
