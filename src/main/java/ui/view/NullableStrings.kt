package ui.view

/**
 * Checks on strings that may be null.
 */
object NullableStrings {

    /** True when the string is neither null nor empty. */
    @JvmStatic
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()
}
