/*
 * Error tied to an enum constant, which by default also supplies the message through its name.
 * When the enum implements ErrorMessages, it supplies the fallback text and title from resources.
 */
package app.error2

import android.content.res.Resources

open class EnumError(
        val knownErrorType: Enum<*>,
        throwable: Throwable? = null,
        message: String? = knownErrorType.name,
        messageVisible: Boolean = false,
        title: String? = null,
        payload: Any? = null
): AppException(throwable, message, messageVisible, title, payload) {

    /**
     * A visible explicit message wins; otherwise the enum's lookup is used, and the result is null
     * when the enum does not implement ErrorMessages.
     */
    override fun messageFor(resources: Resources): String? =
            if (message != null && messageVisible) message else
                (knownErrorType as? ErrorMessages)?.getMessage(resources)

    override fun titleFor(resources: Resources): String? =
            title ?: (knownErrorType as? ErrorMessages)?.getTitle(resources)

    /**
     * Called with no types, this returns false.
     */
    override fun matchesAny(vararg errorTypes: Enum<*>) =
            knownErrorType in errorTypes

    override fun matches(knownErrorType: Enum<*>) =
            this.knownErrorType == knownErrorType


    interface ErrorMessages {
        fun getMessage(resources: Resources): String?
        fun getTitle(resources: Resources): String?
    }
}
