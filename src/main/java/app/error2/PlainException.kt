/*
 * Concrete AppException with no enum type, so its matching always reports false.
 */
package app.error2

class PlainException(
        throwable: Throwable? = null,
        message: String? = throwable?.message,
        messageVisible: Boolean = false,
        title: String? = null,
        payload: Any? = null
): AppException(throwable, message, messageVisible, title, payload)
