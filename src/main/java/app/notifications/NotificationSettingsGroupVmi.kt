/*
 * Immutable list item for a collapsible notification group header; its layoutResId value is the
 * view type it is tagged with.
 */
package app.notifications

import app.ui.items.ThemedVmi
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class NotificationSettingsGroupVmi(
    val group: String,
    val isEnabled: Boolean = true,
    val isExpanded: Boolean = false,
    val showDivider: Boolean = true,
    val onGroupClickListener: ((group: String) -> Unit)? = null,
    override val isDarkTheme: Boolean = false,
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_notification_group

    override fun isSameItem(other: FeedItem) = super.isSameItem(other)

    /**
     * On top of the base check, the group names must match; isExpanded, isEnabled and showDivider
     * are not compared here.
     */
    override fun isSameContent(other: FeedItem) = super.isSameContent(other) &&
        other is NotificationSettingsGroupVmi &&
        other.group == group
}
