/*
 * Binds a NotificationSettingsGroupVmi to a group header row: label, top divider, enabled styling
 * and arrow rotation. A debounced click on the row passes the group name to the item's callback.
 */
package app.notifications

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

class NotificationGroupViewHolder(parent: ViewGroup) :
    BaseViewHolder<ViewGroup, NotificationSettingsGroupVmi>(parent, R.layout.component_notification_group) {

    override fun bind(vm: NotificationSettingsGroupVmi) {
        super.bind(vm)

        view?.run {
            contentDescription = vm.group

            setDefaultDebounceClickListener { vm.onGroupClickListener?.invoke(vm.group) }

            findViewById<View>(R.id.settings_topDivider)?.apply {
                isVisible = vm.showDivider
            }

            findViewById<AppCompatTextView>(R.id.settings_group)?.apply {
                text = vm.group
                isEnabled = vm.isEnabled
                // A disabled row stays visible but is drawn at 55% opacity; the icon below uses
                // the same rule.
                alpha = if (isEnabled) 1F else 0.55F
            }

            findViewById<AppCompatImageView>(R.id.settings_group_icon)?.apply {
                // The icon is flipped upside down while the group is expanded and drawn unrotated
                // when collapsed.
                rotation = if (vm.isExpanded) 180F else 0F
                isEnabled = vm.isEnabled
                alpha = if (isEnabled) 1F else 0.55F
            }
        }
    }
}
