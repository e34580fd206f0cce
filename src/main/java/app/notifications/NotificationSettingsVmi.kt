/*
 * Immutable list item for one notification toggle row. It holds the identifiers the click handler
 * reads, along with the display state.
 */
package app.notifications

import app.ui.items.ThemedVmi
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class NotificationSettingsVmi(
    val id: String? = null,
    val topic: String? = null,
    val group: String? = null,
    val isMasterTopic: Boolean = false,
    val title: String = "",
    val level: Int = 0,
    val isEnabled: Boolean = true,
    val isChecked: Boolean = true,
    val showDivider: Boolean = true,
    val showBottomSpacing: Boolean = false,
    val onNotificationSettingsClick: ((group: NotificationSettingsVmi) -> Unit)? = null,
    override val isDarkTheme: Boolean = false,
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_notification_settings

    override fun isSameItem(other: FeedItem) = super.isSameItem(other)

    /**
     * Requires equal ids, so two rows whose ids are both null pass this check.
     */
    override fun isSameContent(other: FeedItem) = super.isSameContent(other) &&
        other is NotificationSettingsVmi &&
        other.id == id
}
