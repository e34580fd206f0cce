/*
 * Turns an app error into the strings, button resource ids and extras that an error screen or
 * dialog needs. toLceError first reports the error to Crashlytics, except for connection errors,
 * then takes each value from the error's ErrorKind and falls back to generic resources when a
 * value is missing. showError builds on it: for a section it keeps the screen's content and shows
 * a dialog, and otherwise it posts the error state to the given LiveData.
 */
package app.section

import android.content.res.Resources
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import app.ads.DebugFlags
import app.dialog.AlertDialogArgs
import app.error.ErrorKind
import app.error2.AppException as AppError
import app.error2.EnumError
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState

class ErrorStateMapper {

    fun toLceError(error: AppError, resources: Resources, isSection: Boolean): LceState.Error {
        // kind is null unless the error is an EnumError whose known type is an ErrorKind, so every
        // kind-based lookup below falls back to its default.
        val kind = (error as? EnumError)?.knownErrorType as? ErrorKind

        // Errors matching NO_CONNECTION are never sent to Crashlytics, even when crash reporting
        // is enabled.
        if (DebugFlags.isCrashReportingEnabled() && !error.matches(ErrorKind.NO_CONNECTION))
            Firebase.crashlytics.recordException(error)

        val heading = error.titleFor(resources) ?: resources.getString(R.string.error_unknown_title)
        val message =
            error.messageFor(resources) ?: resources.getString(R.string.error_unknown_app_message)
        val primaryButton = kind?.primaryButtonResId ?: R.string.try_again
        // 0 stands for the kind giving no secondary button; showError passes true as the dialog's
        // last flag only when both ids are 0.
        val secondaryButton = kind?.secondaryButtonResId ?: 0
        // On a section, the generic retry label becomes OK; for example, with a null kind the
        // primary is try_again, so a section gets R.string.ok instead.
        val primaryButtonResId =
            if (isSection && primaryButton == R.string.try_again) R.string.ok else primaryButton

        val extra = bundleOf(
            "errorType" to (kind?.ordinal ?: -1),
            "primaryAction" to primaryButtonResId,
            "secondaryAction" to secondaryButton
        )
        // A missing article always offers the home button and passes true as the last argument,
        // but the bundle still records primaryButtonResId rather than R.string.home.
        return if (kind == ErrorKind.MISSING_ARTICLE) {
            LceState.Error(
                heading,
                message,
                R.string.home,
                secondaryButton,
                extra,
                true
            )
        } else {
            LceState.Error(heading, message, primaryButtonResId, secondaryButton, extra)
        }
    }

    inline fun showError(
        error: AppError,
        resources: Resources,
        isSection: Boolean,
        data: MutableLiveData<LceState>?,
        showAlertDialog: (AlertDialogArgs) -> Unit
    ) {
        val lce = toLceError(error, resources, isSection)
        // A section shows the error as a dialog and posts Content, so the screen underneath does
        // not switch to an error state.
        if (isSection) {
            data?.postValue(LceState.Content)
            showAlertDialog(
                AlertDialogArgs(
                    "errorDialog",
                    lce.heading,
                    lce.message,
                    lce.primaryResId,
                    lce.secondaryResId,
                    lce.extra,
                    lce.primaryResId == 0 && lce.secondaryResId == 0
                )
            )
        } else {
            // When isSection is false, data must be non-null, or this throws.
            data!!.postValue(lce)
        }
    }
}
