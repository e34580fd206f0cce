/*
 * Immutable list item for the notifications on/off status row.
 */
package app.notifications

import app.ui.items.ThemedVmi
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class NotificationsStatusVmi(
    val isEnabled: Boolean,
    val onNotificationStatusClick: (() -> Unit)? = null,
    override val isDarkTheme: Boolean = false,
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_notification_status

    override fun isSameItem(other: FeedItem) = super.isSameItem(other)

    /**
     * Once the base check passes, any two status items count as the same content; isEnabled is not
     * compared here.
     */
    override fun isSameContent(other: FeedItem) = super.isSameContent(other) &&
        other is NotificationsStatusVmi
}
