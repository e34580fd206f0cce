/*
 * Receives push messages and shows them as notifications that open SplashActivity, carrying the
 * message's link when there is one, and also sets up notification channels and topic
 * subscriptions. Shared state lives in the companion: lastBody drops a message whose text matches
 * the previous one, and groupSummary makes a notification posted while none are active the group
 * summary. setupChannels needs messaging auto-init already on, or permission to turn it on. Only
 * then does it create missing channel groups and channels on Android O and later, and unsubscribe
 * from breaking_news. New tokens are uploaded from onNewToken, while syncTokenWithServer uploads
 * only when notifications are enabled.
 */
package nz.co.obretor.news.data.service.notification

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import channels.ChannelGroupType
import channels.ChannelType
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ktx.messaging
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.SplashActivity
import app.reporter.SectionController
import java.util.Date
import java.util.Locale

class FirebasePushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Current time in milliseconds reduced modulo a 30-day span. It serves as the fallback
        // notification id and as the PendingIntent request code.
        fun getNotificationHashCode(): Int {
            val now = Date().time
            val monthInMillis = 1000L * 60 * 60 * 24 * 30
            return (now % monthInMillis).toInt()
        }
        var notificationCode = getNotificationHashCode()
        val intent = Intent(this, SplashActivity::class.java)
        val link = message.data["link"]
        if (link != null)
            intent.putExtra("link", link)
        // The request code is the time-based value taken before the body hash replaces it, so it
        // varies with arrival time. Android 12 and later require one mutability flag, here
        // FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(this, notificationCode,
            intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Text comes from the notification payload first, then from the data keys body and title.
        // A missing notification payload yields an empty string, which also falls through to the
        // data keys.
        var body: String? = message.notification?.body ?: ""
        if (body.isNullOrBlank()) {
            body = message.data["body"] ?: message.data["title"]
        }
        // Compared with the previous message's text, null included: lastBody starts null, so a
        // message with neither body nor title is also skipped here.
        if (lastBody == body) {
            return
        }
        lastBody = body

        // A non-blank body uses its hash as the id, so a later message with the same text replaces
        // the posted notification instead of adding one. Blank text keeps the time-based id.
        notificationCode = if (body.isNullOrBlank()) {
            notificationCode
        } else {
            body.hashCode()
        }

        val notificationManager = getNotificationManager(this)
        try {
            // A notification posted while none are active becomes the group summary; if the query
            // throws, the previous flag value is kept.
            groupSummary = notificationManager.activeNotifications.isEmpty()
        } catch (e: Exception) {
        }

        @Suppress("DEPRECATION")
        val notificationBuilder = NotificationCompat.Builder(this,
            applicationContext.getString(R.string.default_notification_channel_id))
        notificationBuilder
            .setSmallIcon(R.drawable.ic_notification_white)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_splash_logo))
            .setColor(ContextCompat.getColor(applicationContext, R.color.brandRed))
            .setContentTitle(message.data["title"])
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setContentIntent(pendingIntent)
            .setGroup("default")
            .setGroupSummary(groupSummary)
        getNotificationManager(this)
            .notify(notificationCode, notificationBuilder.build())
        // Later messages join the group without claiming the summary until the active list is
        // found empty again.
        groupSummary = false
        // The summary repository is marked for refresh only when SectionController reports no
        // resumed key.
        if (SectionController.getResumedKey() == null) {
            App.provider.contentContainer.summaryRepository.setShouldRefresh(true)
        }
    }

    companion object {
        var groupSummary = true
        var lastBody: String? = null

        fun getNotificationManager(context: Context): NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        fun isAutoInitEnabled(): Boolean {
            return Firebase.messaging.isAutoInitEnabled
        }

        /**
         * With the default enableAutoInit of false, channels are set up only if auto-init was
         * already on.
         */
        fun initialize(context: Context = App.provider.context, enableAutoInit: Boolean = false) {
            setupChannels(context, enableAutoInit)
        }

        fun subscribeToTopic(topic: String) {
            Firebase.messaging.apply {
                // Auto-init is switched on before each subscribe or unsubscribe call.
                isAutoInitEnabled = true
                subscribeToTopic(topic)
            }
        }

        fun setupChannels(context: Context, enableAutoInit: Boolean) {
            // When auto-init is off and enabling was not requested, this returns before creating
            // channels and before the breaking_news unsubscribe.
            if (!isAutoInitEnabled()) {
                if (!enableAutoInit) {
                    return
                }
                Firebase.messaging.isAutoInitEnabled = true
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getNotificationManager(context).apply {

                    // Existing ids are lowercased with Locale.ENGLISH, so matching against the
                    // enum ids ignores case and the device locale. A failed query yields an empty
                    // list, so every entry is then attempted.
                    fun existingGroups(): List<String> = try {
                        notificationChannelGroups.map { it.id.lowercase(Locale.ENGLISH) }
                    } catch (e: Exception) {
                        emptyList()
                    }

                    fun existingChannels(): List<String> = try {
                        notificationChannels.map { it.id.lowercase(Locale.ENGLISH) }
                    } catch (e: Exception) {
                        emptyList()
                    }

                    val existingGroups = existingGroups()
                    val existingChannels = existingChannels()
                    // Groups are created before channels, so a channel's group already exists when
                    // the channel refers to it.
                    ChannelGroupType.entries.filter { !existingGroups.contains(it.id.lowercase(Locale.ENGLISH)) }
                        .forEach { channelGroupType ->
                            runSafely {
                                val group = NotificationChannelGroup(channelGroupType.id,
                                    context.getString(channelGroupType.nameResId))
                                createNotificationChannelGroup(group)
                            }
                        }

                    ChannelType.entries.filter { !existingChannels.contains(it.id(context).lowercase(Locale.ENGLISH)) }
                        .forEach { channelType ->
                            val id = channelType.id(context)
                            // Each creation is wrapped on its own, so one failing entry does not
                            // stop the rest.
                            runSafely {
                                val importance = channelType.importance
                                val channel = NotificationChannel(id,
                                    context.getString(channelType.descriptionResId), importance)
                                // Group and light colour are set only when the channel type
                                // defines them.
                                channelType.group?.id?.let {
                                    channel.group = it
                                }
                                if (channelType.notificationColorRes != null) {
                                    channel.lightColor = ContextCompat.getColor(context, channelType.notificationColorRes)
                                }
                                createNotificationChannel(channel)
                            }
                        }
                }
            }
            unsubscribeBreakingNews()
        }

        private fun runSafely(body: () -> Unit) {
            try {
                body()
            } catch (e: Exception) {
            }
        }

        fun unsubscribeTopic(topic: String) {
            Firebase.messaging.apply {
                isAutoInitEnabled = true
                unsubscribeFromTopic(topic)
            }
        }

        fun syncTokenWithServer() {
            val summaryRepository = App.provider.contentContainer.summaryRepository

            // Uploads the current token only when the repository reports notifications enabled.
            // Only a success listener is attached, so a failed token request uploads nothing.
            if (summaryRepository.areNotificationsEnabled(App.provider.context)) {
                Firebase.messaging.token.addOnSuccessListener { token ->
                    summaryRepository.uploadPushToken(token!!)
                }
            }
        }

        fun unsubscribeBreakingNews() =
            unsubscribeTopic("breaking_news")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Uploads each refreshed token regardless of the notifications setting checked in
        // syncTokenWithServer.
        App.provider.contentContainer.summaryRepository.uploadPushToken(token)
    }
}
