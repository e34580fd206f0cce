/*
 * Turns any thrown failure into the app's error type so a screen can show it. toError checks the
 * type in order: an existing app error passes through, then SSL, then other I/O failures, then
 * Retrofit HTTP failures, and anything else is retried on its cause. For HTTP failures, the status
 * picks an ErrorKind and the JSON error body, parsed with Moshi, fills an HttpErrorDetails. A
 * non-blank server message marks the error as user-presented and supplies its text and title.
 */
package app.error

import android.app.Application
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.squareup.moshi.Moshi
import app.ads.DebugFlags
import app.error2.AppException as AppError
import app.error2.EnumError as KnownError
import app.error2.PlainException as UnknownError
import java.io.EOFException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import nz.co.obretor.news.data.source.http.dto.ErrorResponse
import okhttp3.internal.http2.StreamResetException
import retrofit2.HttpException
import retrofit2.Response
import ui.view.isOnline

class ErrorMapper(private val application: Application, private val moshi: Moshi) {
    fun toError(throwable: Throwable): AppError = when (throwable) {
        is AppError -> throwable
        is SSLException -> when {
            // An expired certificate is reported as the service being unavailable rather than as
            // an SSL failure, matched without regard to case. SSLException is a subclass of
            // IOException, so this branch has to stay above the IOException one.
            throwable.message
                ?.contains("certificate expired", ignoreCase = true) == true ->
                KnownError(
                    ErrorKind.SERVICE_UNAVAILABLE,
                    throwable,
                    ErrorKind.SERVICE_UNAVAILABLE.name,
                    false,
                    null,
                    null
                )

            else -> KnownError(ErrorKind.SSL_ERROR, throwable, ErrorKind.SSL_ERROR.name, false, null, null)
        }

        is IOException -> when {
            // Connectivity is checked before the exception class, so any I/O failure while offline
            // shows as no connection, whatever its type.
            !application.isOnline() -> KnownError(
                ErrorKind.NO_CONNECTION,
                throwable,
                ErrorKind.NO_CONNECTION.name,
                false,
                null,
                null
            )

            isNetworkError(throwable) -> KnownError(
                ErrorKind.NETWORK_ERROR,
                throwable,
                ErrorKind.NETWORK_ERROR.name,
                false,
                null,
                null
            )

            else -> UnknownError(throwable, throwable.message, false, null, null)
        }

        is HttpException -> {
            val httpErrorDetails = HttpErrorDetails(code = throwable.code())
            val errorKind = throwable.code().toErrorKind()
            // The body is parsed once, and its fields are copied into the details so both branches
            // below carry them.
            val errorResponse = parseErrorBody(throwable.response())?.apply {
                httpErrorDetails.bindErrorResponse(this)
            }

            // A blank message counts as none. For example, a message of "  " gives isUserPresented
            // false, drops the title, and falls back to the kind's name as the message.
            val message = errorResponse?.message?.takeIf { it.isNotBlank() }
            val isUserPresented = message != null
            val title = errorResponse?.title.takeIf { isUserPresented }

            when (errorKind) {
                // Statuses with no mapped kind, such as 401, still keep the details and the
                // user-presented flag.
                null -> UnknownError(
                    throwable,
                    throwable.message,
                    isUserPresented,
                    null,
                    httpErrorDetails
                )

                else -> KnownError(
                    errorKind,
                    throwable,
                    message ?: errorKind.name,
                    isUserPresented,
                    title,
                    httpErrorDetails
                )
            }
        }

        else -> throwable.cause?.let { toError(it) }
            ?: UnknownError(throwable, throwable.message, false, null, null)
    }

    /**
     * Returns null when there is no response, no error body, or the body fails to parse. Parse
     * failures are logged to Crashlytics only when crash reporting is enabled.
     */
    fun parseErrorBody(response: Response<*>?): ErrorResponse? =
        response?.errorBody()?.let { errorResponseBody ->
            try {
                moshi.adapter(ErrorResponse::class.java).fromJson(errorResponseBody.source())
            } catch (e: Exception) {
                if (DebugFlags.isCrashReportingEnabled()) {
                    Firebase.crashlytics.log("Failed to parse error response")
                    Firebase.crashlytics.recordException(e)
                }
                null
            }
        }

    /**
     * The gateway statuses are matched before the 500..599 range, so 503 gives SERVICE_UNAVAILABLE
     * while 500 gives SERVICE_ERROR. Codes such as 401 give null.
     */
    fun Int.toErrorKind(): ErrorKind? = when (this) {
        // 400 usually caused by invalid content request
        // 406 occurs when we ask for a format the server doesn't have
        400, 406 -> ErrorKind.INVALID_DATA

        404 -> ErrorKind.MISSING

        502, // Bad Gateway
        503, // Service Unavailable
        504 -> // Gateway Timeout
            ErrorKind.SERVICE_UNAVAILABLE

        in 500..599 -> ErrorKind.SERVICE_ERROR

        else -> null
    }

    /**
     * Subclasses match too, so a SocketTimeoutException counts as a network error through
     * InterruptedIOException.
     */
    fun isNetworkError(throwable: Throwable): Boolean =
        when (throwable) {
            is SocketException,
            is EOFException,
            is InterruptedIOException,
            is StreamResetException,
            is UnknownHostException -> true

            else -> false
        }
}

/**
 * The HTTP status of a failed call and what its error body said; carried as the error's payload.
 */
data class HttpErrorDetails(
    val code: Int,
    var error: String? = null,
    var title: String? = null,
    var message: String? = null
) {
    /**
     * Replaces all three fields with the body's values, including nulls.
     */
    fun bindErrorResponse(response: ErrorResponse) {
        error = response.error
        title = response.title
        message = response.message
    }
}
