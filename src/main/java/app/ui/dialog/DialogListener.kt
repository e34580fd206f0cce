package app.ui.dialog

import android.os.Bundle

/**
 * Receives the results of an alert dialog: a button press, a dismissal or a tapped link.
 */
interface DialogListener {
    /**
     * tag tells which dialog the result came from when one listener serves several dialogs.
     */
    fun onDialogButton(tag: String, which: Int, data: Bundle?)
    fun onDialogDismissed(tag: String, data: Bundle?)
    fun onLinkClicked(tag: String, link: String, data: Bundle?)
}
