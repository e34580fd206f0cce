package channels

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import nz.co.obretor.news.R

/**
 * Notification channels the app creates. The default channel is the one pushes are posted to.
 */
enum class ChannelType(
    @StringRes private val idResId: Int,
    @StringRes val descriptionResId: Int,
    val importance: Int,
    val group: ChannelGroupType?,
    @ColorRes val notificationColorRes: Int?
) {
    DEFAULT(
        R.string.default_notification_channel_id,
        R.string.default_channel_name,
        NotificationManager.IMPORTANCE_HIGH,
        null,
        R.color.brandRed
    );

    fun id(context: Context): String = context.getString(idResId)
}
