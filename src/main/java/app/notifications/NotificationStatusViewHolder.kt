/*
 * Binds a NotificationsStatusVmi to the master notifications row: a fixed title, a subtitle picked
 * by isEnabled, and a switch that mirrors that flag.
 */
package app.notifications

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

class NotificationStatusViewHolder(parent: ViewGroup) :
    BaseViewHolder<ViewGroup, NotificationsStatusVmi>(parent, R.layout.component_notification_status) {

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
    }

    override fun bind(vm: NotificationsStatusVmi) {
        super.bind(vm)

        view?.run {
            // The click is taken by a dedicated area rather than the root view. The callback gets
            // no arguments, so the caller must decide the new state itself.
            findViewById<View>(R.id.status_toggle_clickable_area)?.apply {
                setDefaultDebounceClickListener { vm.onNotificationStatusClick?.invoke() }
            }

            findViewById<AppCompatTextView>(R.id.status_title)?.apply {
                setText(R.string.notificationSettings_status_title)
            }

            findViewById<AppCompatTextView>(R.id.status_subtitle)?.apply {
                setText(
                    if (vm.isEnabled) {
                        R.string.notificationSettings_status_description_enabled
                    } else {
                        R.string.notificationSettings_status_description_disabled
                    }
                )
            }

            findViewById<SwitchCompat>(R.id.status_toggle)?.apply {
                isChecked = vm.isEnabled
                // The switch is made non-clickable so that a tap does not flip it locally; its
                // checked state comes from vm.isEnabled each time bind runs.
                isClickable = false
            }
        }
    }
}
