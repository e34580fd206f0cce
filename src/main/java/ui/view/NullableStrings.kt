package ui.view

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Text checks on nullable strings, and span rewriting.
 */
object NullableStrings {

    /** True when the string is neither null nor empty. */
    @JvmStatic
    fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /** True when [text] is not null and not blank. */
    fun hasText(text: CharSequence?): Boolean = text.hasText()

    /** True when [text] has content. */
    fun hasContent(text: CharSequence?): Boolean = text.hasContent()

    /**
     * A copy of [text] where each span of [spanClass] is replaced by what [mapper] returns for it,
     * over the same range and with the same flags; spans mapped to null are kept as they were.
     */
    fun <T> mapSpans(text: CharSequence, spanClass: Class<T>, mapper: (T) -> Any?): Spannable {
        // The work is done on a copy, so [text] is not changed.
        val result = SpannableStringBuilder(text)
        // The spans are collected before the loop. Replacements of the same class are not visited
        // again.
        result.getSpans(0, result.length, spanClass).forEach { span ->
            val replacement = mapper(span) ?: return@forEach
            val start = result.getSpanStart(span)
            val end = result.getSpanEnd(span)
            // The flags are kept so the replacement grows and shrinks with edits the same way.
            val flags = result.getSpanFlags(span)
            result.removeSpan(span)
            result.setSpan(replacement, start, end, flags)
        }
        return result
    }
}
