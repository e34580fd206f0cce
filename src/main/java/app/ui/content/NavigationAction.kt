package app.ui.content

import android.widget.Toast
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import app.dialog.AlertDialogArgs

/**
 * Screen actions carried out by BaseDialogFragment.handleAction. Classes with fields compare by
 * value, and each object has a single instance.
 */
sealed class NavigationAction {
    class NavigateTo(val directions: NavDirections, val navOptions: NavOptions?) : NavigationAction() {
        /**
         * Equal only when both directions and navOptions are equal; a null navOptions matches only
         * another null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NavigateTo) return false

            if (directions != other.directions) return false
            if (navOptions != other.navOptions) return false

            return true
        }

        override fun hashCode(): Int {
            var result = directions.hashCode()
            // A null navOptions adds 0, matching how equals treats null.
            result = 31 * result + (navOptions?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "NavigateTo(directions=$directions, navOptions=$navOptions)"
        }

    }

    object NavigateUp : NavigationAction()

    object OpenNotificationSettings : NavigationAction()

    object RateApp : NavigationAction()

    class ShareUrl(val subject: String, val url: String) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShareUrl) return false

            if (subject != other.subject) return false
            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            var result = subject.hashCode()
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "ShareUrl(subject=$subject, url=$url)"
        }
    }

    class ShowAlertDialog(val alertDialogArgs: AlertDialogArgs) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowAlertDialog) return false

            if (alertDialogArgs != other.alertDialogArgs) return false

            return true
        }

        override fun hashCode(): Int {
            return alertDialogArgs.hashCode()
        }

        override fun toString(): String {
            return "ShowAlertDialog(alertDialogArgs=$alertDialogArgs)"
        }
    }

    /**
     * When isExternal is true, the url leaves the app for a browser, or for a send intent if it is
     * mailto. When false, it opens in a custom tab.
     */
    class ShowWebPage(val url: String, val isExternal: Boolean) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowWebPage) return false

            if (url != other.url) return false
            if (isExternal != other.isExternal) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            // The flag hashes as 1 or 0, so the two variants of one url differ by exactly 1.
            result = 31 * result + (if (isExternal) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ShowWebPage(url=$url, isExternal=$isExternal)"
        }
    }

    /**
     * duration goes straight to Toast.makeText, so it must be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    class ToastMessage(val message: String, val duration: Int = Toast.LENGTH_LONG) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToastMessage) return false

            if (message != other.message) return false
            if (duration != other.duration) return false

            return true
        }

        override fun hashCode(): Int {
            var result = message.hashCode()
            result = 31 * result + duration
            return result
        }

        override fun toString(): String {
            return "ToastMessage(message=$message, duration=$duration)"
        }
    }
}
