package app.ui.view

/** True when the string is neither null nor empty. */
fun String?.hasValue(): Boolean = !isNullOrEmpty()
