/*
 * Tests FirebasePushService against the local server. An incoming data message becomes one
 * notification on the default channel, and its content intent starts SplashActivity with the link.
 * A new token is posted with the API key read from remote config, and the update date is stored
 * only when the post succeeds. service() builds and creates a new service on each call, so the
 * duplicate message in the first test goes to two separate instances.
 */
package nz.co.obretor.news

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import nz.co.obretor.news.data.service.notification.FirebasePushService
import nz.co.obretor.news.data.source.http.interceptor.NotificationApiInterceptor
import nz.co.obretor.news.data.source.persistence.PrefStore
import nz.co.obretor.news.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocalServerApp::class)
class PushTest {

    private val app get() = App.provider.context
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun service() = Robolectric.buildService(FirebasePushService::class.java).create().get()

    @Test
    fun messageWithLinkPostsNotificationOpeningSplashWithTheLinkOnce() {
        val link = "https://www.obretor.co.nz/story/storm-warning-issued"
        val message = RemoteMessage(
            data = mapOf("title" to "Storm warning", "body" to "Gusts of 110 km/h tonight", "link" to link)
        )
        service().onMessageReceived(message)
        service().onMessageReceived(message)

        // Two deliveries of the same message must still leave a single notification.
        assertEquals(1, notifications.allNotifications.size)
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.channelId)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        assertEquals(link, intent.getStringExtra("link"))
    }

    @Test
    fun newTokenIsPostedWithTheApiKeyAndStoresTheDate() {
        // apiKey is static on the interceptor and outlives a test, so it is reset before the
        // remote-config value is set.
        NotificationApiInterceptor.apiKey = ""
        FirebaseRemoteConfig.getInstance().setValuesForTest(mapOf("token_api_key" to "push-key"))
        val prefs = PrefStore(app)
        assertNull(prefs.updatedTokenOn)

        service().onNewToken("token-ok")

        awaitUntil { prefs.updatedTokenOn != null }
        // postedTokens belongs to the shared server and grows across tests, so only its last entry
        // is checked.
        assertEquals("token-ok", LocalServerApp.server.postedTokens.last())
        assertEquals("push-key", NotificationApiInterceptor.apiKey)
    }

    @Test
    fun failedTokenPostLeavesTheStoredDate() {
        NotificationApiInterceptor.apiKey = ""
        FirebaseRemoteConfig.getInstance().setValuesForTest(mapOf("token_api_key" to ""))
        val prefs = PrefStore(app)
        // The count taken beforehand lets the assertion check that nothing was added, whatever
        // earlier tests posted.
        val posted = LocalServerApp.server.postedTokens.size

        service().onNewToken("token-refused")

        // the server answers 401 without a key; give the request time to come back
        val end = System.currentTimeMillis() + 3_000
        // A purely time-based condition keeps the looper running for the whole three seconds,
        // because no event marks the refused post.
        awaitUntil { System.currentTimeMillis() > end }
        assertEquals(posted, LocalServerApp.server.postedTokens.size)
        assertNull(prefs.updatedTokenOn)
    }
}
