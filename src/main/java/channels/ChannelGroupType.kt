package channels

import androidx.annotation.StringRes

/**
 * Notification channel groups. No channel names a group yet, so there are none.
 */
enum class ChannelGroupType(val id: String, @StringRes val nameResId: Int)
