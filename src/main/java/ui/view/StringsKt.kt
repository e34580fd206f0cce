package ui.view

/** True when the text holds more than white space. */
fun CharSequence?.hasText(): Boolean = !isNullOrBlank()
