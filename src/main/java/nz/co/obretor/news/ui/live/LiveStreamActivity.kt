package nz.co.obretor.news.ui.live

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.navArgs
import app.ads.DebugFlags
import app.ui.content.UiDependencies
import app.ui.items.VideoData
import app.ui.live.LiveStreamArgs
import app.ui.live.LiveStreamViewModel
import com.brightcove.player.event.EventType
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player

/**
 * Fullscreen live player that finishes itself on exit from fullscreen or when its navigation
 * extras are missing.
 */
class LiveStreamActivity : AppCompatActivity(R.layout.activity_fullscreen_player) {

    private var player: Player? = null
    internal val viewModel by viewModels<LiveStreamViewModel> {
        object : AbstractSavedStateViewModelFactory(this, intent?.extras) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                val container = App.createProvider()
                val context = container.context
                val api = container.api
                val preferences = container.preferences
                val analytics = container.analytics
                val networkMonitor = container.networkMonitor
                val consentManager = container.consentManager
                val remoteConfig = container.remoteConfig
                val adProvider = container.adProvider
                val isDebug = container.isDebug
                val deviceInfo = container.deviceInfo
                val dependencies = UiDependencies(
                    context,
                    api,
                    preferences,
                    analytics,
                    deviceInfo,
                    networkMonitor,
                    consentManager,
                    remoteConfig,
                    adProvider,
                    handle,
                    isDebug
                )
                // Passes null when navArgs failed, and the activity is already finishing in that
                // case.
                val streamId = navArgs?.streamId
                @Suppress("UNCHECKED_CAST")
                return LiveStreamViewModel(
                    streamId,
                    dependencies.repositories.contentRepository,
                    dependencies.repositories.configRepository,
                    resources
                ) as T
            }
        }
    }

    // Null when the activity was started without its navigation extras
    private val navArgs: LiveStreamArgs? by lazy {
        try {
            // Reading navArgs throws IllegalStateException when the intent has no extras, which
            // the catch turns into null.
            val liveStreamArgs: LiveStreamArgs by navArgs()
            liveStreamArgs
        } catch (e: IllegalStateException) {
            if (DebugFlags.isCrashReportingEnabled()) {
                val message = "LiveStreamActivity extras somehow missing"
                // Always true for this literal.
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(e)
            }
            // Ends the activity instead of crashing; callers must cope with the null that follows.
            finish()
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fullscreenPlayer = findViewById<Player>(R.id.fullscreen_player)
        player = fullscreenPlayer
        // Restores saved player state before any stream is loaded.
        fullscreenPlayer!!.initialize(this, savedInstanceState)
        // Finishes only on the first exit-fullscreen event; later ones are ignored.
        fullscreenPlayer.eventEmitter?.once(EventType.EXIT_FULL_SCREEN) {
            finish()
        }

        // The provider supplies the ad provider and analytics used by the player.
        App.createProvider().run {
            viewModel.liveSchedule().observe(this@LiveStreamActivity) {
                fullscreenPlayer.loadStream(
                    it.imaUrl,
                    it.additional?.analyticsConfig,
                    it.additional?.legacyAnalyticsConfig,
                    VideoData.LiveVideoData(
                        it.title,
                        it.liveStreamUrl!!
                    ),
                    adProvider,
                    analytics
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        player?.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        player?.start()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
        // Playback restarts on every resume, not only the first.
        player?.play()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onStop() {
        super.onStop()
        player?.stop()
    }

    override fun onDestroy() {
        // Releases the player before super, while the activity's views still exist.
        player?.release()
        super.onDestroy()
    }
}
