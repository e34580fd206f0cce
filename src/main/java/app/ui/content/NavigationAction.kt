/*
 * Defines the closed set of one-off UI commands that a view model emits for
 * BaseDialogFragment.handleAction to carry out. Commands without data are singleton objects.
 * Commands with data are plain classes that define equals, hashCode and toString from their
 * constructor properties, so two commands with the same fields compare equal. hashCode combines
 * the fields with the usual multiply-by-31 step, and the exhaustive set lets a when over the
 * actions be checked by the compiler.
 */
package app.ui.content

import android.widget.Toast
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import app.dialog.AlertDialogArgs

sealed class NavigationAction {
    /**
     * options is null by default, meaning no extra NavOptions are passed to navigate.
     */
    class Navigate(val directions: NavDirections, val options: NavOptions? = null) : NavigationAction() {
        /**
         * Returns the action id of the directions, not a resolved destination id.
         */
        val destination: Int get() = directions.actionId
        val arguments get() = directions.arguments

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Navigate) return false

            if (directions != other.directions) return false
            if (options != other.options) return false

            return true
        }

        override fun hashCode(): Int {
            var result = directions.hashCode()
            // Null options contribute 0; for example, a directions hash of 5 with null options
            // gives 31*5+0 = 155.
            result = 31 * result + (options?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Navigate(directions=$directions, options=$options)"
        }

    }

    /**
     * Handled by calling navigateUp on the fragment's nav controller.
     */
    object NavigateUp : NavigationAction()

    /**
     * Back, None and UpdateConfirmed have no case in BaseDialogFragment.handleAction, so they do
     * nothing there unless a subclass handles them.
     */
    object Back : NavigationAction()

    object None : NavigationAction()

    object CheckForUpdates : NavigationAction()

    object UpdateConfirmed : NavigationAction()

    object OpenNotificationSettings : NavigationAction()

    object RateApp : NavigationAction()

    class Share(val title: String, val link: String) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Share) return false

            if (title != other.title) return false
            if (link != other.link) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            // Combines the title first and then the link, so swapping the two values usually
            // changes the hash.
            result = 31 * result + link.hashCode()
            return result
        }

        override fun toString(): String {
            return "Share(title=$title, link=$link)"
        }
    }

    /**
     * Not handled by BaseDialogFragment.handleAction; equality rests entirely on the equality of
     * the AlertDialogArgs.
     */
    class ShowDialog(val dialog: AlertDialogArgs) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowDialog) return false

            if (dialog != other.dialog) return false

            return true
        }

        override fun hashCode(): Int {
            return dialog.hashCode()
        }

        override fun toString(): String {
            return "ShowDialog(dialog=$dialog)"
        }
    }

    /**
     * When external is true, the url leaves the app for a browser, or for a send intent if it is
     * mailto. When false, it opens in a custom tab.
     */
    class OpenLink(val url: String, val external: Boolean) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenLink) return false

            if (url != other.url) return false
            if (external != other.external) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            // external adds 1 or 0; for example, a url hash of 10 with external true gives 31*10+1
            // = 311.
            result = 31 * result + (if (external) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "OpenLink(url=$url, external=$external)"
        }
    }

    /**
     * duration defaults to Toast.LENGTH_LONG and takes part in equality, so the same message with
     * a different duration is a different command.
     */
    class ShowToast(val message: String, val duration: Int = Toast.LENGTH_LONG) : NavigationAction() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShowToast) return false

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
            return "ShowToast(message=$message, duration=$duration)"
        }
    }
}
