/*
 * Plays a live stream full screen in a Player view. The stream URL comes from navigation extras,
 * read lazily into navArgs and passed to LiveStreamViewModel. Each liveSchedule emission starts
 * playback using the ad provider and analytics tracker from App.provider. Lifecycle callbacks and
 * saved state are forwarded to the Player, and leaving full screen finishes the activity.
 */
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
import app.liveStream.LiveStreamArgs
import app.liveStream.LiveStreamViewModel
import com.brightcove.player.event.EventType
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.player.Player

class LiveStreamActivity : AppCompatActivity(R.layout.activity_fullscreen_player) {

    private var player: Player? = null
    internal val viewModel by viewModels<LiveStreamViewModel> {
        // Intent extras seed the SavedStateHandle; false is passed where the license screen passes
        // DebugFlags.isDebug.
        object : AbstractSavedStateViewModelFactory(this, intent?.extras) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                val container = App.provider
                val dependencies = UiDependencies(
                    container.context,
                    container.contentContainer,
                    container.accessibilityProvider,
                    container.analyticsTracker,
                    container.nielsenTracker,
                    container.deepLinkRouter,
                    container.imageLoader,
                    container.relativeTimeFormatter,
                    container.adProvider,
                    handle,
                    false
                )
                // This runs navArgs' lazy initializer; if the extras were missing, the activity is
                // already finishing and the view model receives a null stream id.
                val streamId = navArgs?.liveStreamUrl
                @Suppress("UNCHECKED_CAST")
                return LiveStreamViewModel(
                    streamId,
                    dependencies.repositoryProvider.summaryRepository,
                    dependencies.repositoryProvider.newsRepository,
                    resources
                ) as T
            }
        }
    }

    // Null when the activity was started without its navigation extras
    private val navArgs: LiveStreamArgs? by lazy {
        // navArgs() throws IllegalStateException when the intent has no extras; that failure
        // reaches Crashlytics only when crash reporting is enabled.
        try {
            val liveStreamArgs: LiveStreamArgs by navArgs()
            liveStreamArgs
        } catch (e: IllegalStateException) {
            if (DebugFlags.isCrashReportingEnabled()) {
                val message = "LiveStreamActivity extras somehow missing"
                if (message.isNotEmpty()) {
                    Firebase.crashlytics.log(message)
                }
                Firebase.crashlytics.recordException(e)
            }
            finish()
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fullscreenPlayer = findViewById<Player>(R.id.fullscreen_player)
        player = fullscreenPlayer
        // Passing savedInstanceState lets the player restore what onActivitySaveInstanceState
        // stored.
        fullscreenPlayer!!.onActivityCreated(this, savedInstanceState)
        // Registered with once, so only the first exit from full screen closes the activity.
        fullscreenPlayer.eventEmitter?.once(EventType.EXIT_FULL_SCREEN) {
            finish()
        }

        // Inside run, adProvider and analyticsTracker below resolve against App.provider.
        App.provider.run {
            viewModel.liveSchedule.observe(this@LiveStreamActivity) {
                // Each emission starts playback again; liveStreamUrl must be non-null here, or the
                // !! throws.
                fullscreenPlayer.playVideo(
                    it.imaUrl,
                    it.additional?.analyticsConfig,
                    it.additional?.legacyAnalyticsConfig,
                    VideoData.LiveVideoData(
                        it.title,
                        it.liveStreamUrl!!
                    ),
                    adProvider,
                    analyticsTracker
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        player?.onActivitySaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        player?.onActivityStarted()
    }

    override fun onResume() {
        super.onResume()
        player?.onActivityResumed()
        // Besides forwarding the resume, playback is resumed explicitly.
        player?.resumeVideo()
    }

    override fun onPause() {
        super.onPause()
        player?.onActivityPaused()
    }

    override fun onStop() {
        super.onStop()
        player?.onActivityStopped()
    }

    override fun onDestroy() {
        // The player is notified before the superclass teardown runs.
        player?.onActivityDestroyed()
        super.onDestroy()
    }
}
