/*
 * Binds a NotificationSettingsVmi to a checkbox row. A click on the whole row passes the full item
 * to the callback, so the handler can read its id, topic and group.
 */
package app.notifications

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.isVisible
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

class NotificationSettingsViewHolder(parent: ViewGroup) :
    BaseViewHolder<ViewGroup, NotificationSettingsVmi>(parent, R.layout.component_notification_settings) {

    override fun bind(vm: NotificationSettingsVmi) {
        super.bind(vm)

        view?.run {
            contentDescription = vm.title

            setDefaultDebounceClickListener { vm.onNotificationSettingsClick?.invoke(vm) }

            findViewById<View>(R.id.settings_topDivider)?.apply {
                isVisible = vm.showDivider
            }

            findViewById<View>(R.id.settings_levelSpacing)?.apply {
                // Any level above zero shows the same single spacer, so level 1 and level 2 rows
                // look alike.
                isVisible = vm.level > 0
            }

            findViewById<AppCompatCheckBox>(R.id.settings_checkbox)?.apply {
                text = vm.title
                isChecked = vm.isChecked
                isEnabled = vm.isEnabled
            }
        }
    }
}
