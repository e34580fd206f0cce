/*
 * Base runtime exception with a message, a flag that says whether the message may be shown, an
 * optional title and a payload. Subclasses can override the resource-based lookups and the enum
 * matching, which report no match here.
 */
package app.error2

import android.content.res.Resources

abstract class AppException(
        throwable: Throwable? = null,
        message: String? = throwable?.message,
        val messageVisible: Boolean = false,
        val title: String? = null,
        val payload: Any? = null
): RuntimeException(message, throwable) {
    /**
     * A message that is not marked visible is hidden and yields null.
     */
    open fun messageFor(resources: Resources): String? =
            if (message != null && messageVisible) message else null

    open fun titleFor(resources: Resources): String? =
            title

    open fun matchesAny(vararg errorTypes: Enum<*>) =
            false

    open fun matches(knownErrorType: Enum<*>) =
            false
}
