package text

/**
 * True when this string is neither null nor empty.
 */
fun String?.notNullOrEmpty(): Boolean = !isNullOrEmpty()
