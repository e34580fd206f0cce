/*
 * Lists the error categories the app can show, each with string resource ids for a title, a body
 * and up to two buttons. Zero marks an absent string, and getTitle and getMessage return null for
 * it instead of resolving a resource. Every kind uses the try-again primary button unless it sets
 * another.
 */
package app.error

import android.content.res.Resources
import androidx.annotation.StringRes
import app.error2.EnumError
import nz.co.obretor.news.R

enum class ErrorKind(
    @StringRes val titleResId: Int = 0,
    @StringRes val messageResId: Int = 0,
    @StringRes val primaryButtonResId: Int = R.string.try_again,
    @StringRes val secondaryButtonResId: Int = 0,
) : EnumError.ErrorMessages {
    NO_CONNECTION(
        titleResId = R.string.error_no_connection_title,
        messageResId = R.string.error_no_connection_body
    ),
    NETWORK_ERROR(
        titleResId = R.string.error_network_title,
        messageResId = R.string.error_network_body
    ),
    SSL_ERROR(
        titleResId = R.string.error_network_title,
        messageResId = R.string.error_ssl_body
    ),
    MISSING(
        titleResId = R.string.error_missing_title,
        messageResId = R.string.error_missing_body,
        secondaryButtonResId = R.string.check_for_updates
    ),
    MISSING_ARTICLE(
        titleResId = R.string.error_missing_article_title,
        messageResId = R.string.error_missing_article_body,
        primaryButtonResId = R.string.ok
    ),
    /**
     * These three set no title or message, so getTitle and getMessage return null for them, yet
     * they still get the try-again button.
     */
    INVALID_DATA,
    SERVICE_ERROR,
    SERVICE_UNAVAILABLE;

    override fun getMessage(resources: Resources): String? =
        if (messageResId == 0) null
        else resources.getString(messageResId)

    override fun getTitle(resources: Resources): String? =
        if (titleResId == 0) null
        else resources.getString(titleResId)
}
