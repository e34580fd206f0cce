// Stand-in for the Brightcove Player SDK: a video view that keeps playback state and emits its events, with no decoding or rendering; does no network work.
package com.brightcove.player.view

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video

/**
 * start/pause and the full-screen requests go through the emitter as PLAY, PAUSE,
 * ENTER_FULL_SCREEN and EXIT_FULL_SCREEN; the view answers them with the DID_ events. Nothing
 * plays, so the playhead moves only through [seekTo].
 */
open class BrightcoveExoPlayerVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    val eventEmitter = EventEmitter()
    val videoDisplay = ExoPlayerVideoDisplayComponent()

    private val playlist = mutableListOf<Video>()
    private var mediaController: BrightcoveMediaController? = null
    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var mediaControlsShown = false

    var currentVideo: Video? = null
        private set
    var isPlaying = false
        private set
    var isFullScreen = false
        private set
    var currentPositionLong = 0L
        private set

    val durationLong: Long
        get() = currentVideo?.durationLong ?: -1L

    val videos: List<Video>
        get() = playlist.toList()

    init {
        eventEmitter.on(EventType.PLAY) {
            if (!isPlaying && currentVideo != null) {
                isPlaying = true
                eventEmitter.emit(EventType.DID_PLAY)
            }
        }
        eventEmitter.on(EventType.PAUSE) {
            if (isPlaying) {
                isPlaying = false
                eventEmitter.emit(EventType.DID_PAUSE)
            }
        }
        eventEmitter.on(EventType.ENTER_FULL_SCREEN) {
            if (!isFullScreen) {
                isFullScreen = true
                eventEmitter.emit(EventType.DID_ENTER_FULL_SCREEN)
            }
        }
        eventEmitter.on(EventType.EXIT_FULL_SCREEN) {
            if (isFullScreen) {
                isFullScreen = false
                eventEmitter.emit(EventType.DID_EXIT_FULL_SCREEN)
            }
        }
    }

    fun setMediaController(mediaController: BrightcoveMediaController?) {
        this.mediaController = mediaController
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        onCompletionListener = listener
    }

    /**
     * The first video added becomes the current one.
     */
    fun add(video: Video) {
        playlist.add(video)
        if (currentVideo == null) {
            setCurrent(video)
        }
    }

    fun clear() {
        playlist.clear()
        currentVideo = null
        isPlaying = false
        currentPositionLong = 0L
    }

    fun setVideoURI(uri: Uri) {
        clear()
        add(Video(null, null, uri))
    }

    private fun setCurrent(video: Video) {
        currentVideo = video
        currentPositionLong = 0L
        if (video.durationLong >= 0L) {
            eventEmitter.emit(EventType.VIDEO_DURATION_CHANGED, mapOf("duration" to video.durationLong))
        }
    }

    fun start() {
        eventEmitter.emit(EventType.PLAY)
    }

    fun pause() {
        eventEmitter.emit(EventType.PAUSE)
    }

    /**
     * Moves the playhead and reports it; reaching the end of a video with a known duration
     * completes it.
     */
    fun seekTo(positionMs: Long) {
        val duration = durationLong
        currentPositionLong = if (duration >= 0L) positionMs.coerceIn(0L, duration) else positionMs.coerceAtLeast(0L)
        eventEmitter.emit(EventType.DID_SEEK_TO, mapOf("seekPosition" to currentPositionLong))
        eventEmitter.emit(EventType.PROGRESS, mapOf("playheadPosition" to currentPositionLong, "duration" to duration))
        if (duration > 0L && currentPositionLong >= duration) {
            isPlaying = false
            eventEmitter.emit(EventType.COMPLETED)
            onCompletionListener?.onCompletion(null)
        }
    }

    /**
     * Jumps to the live edge when one is known.
     */
    fun seekToLive() {
        val liveEdge = videoDisplay.liveEdgeLong
        if (liveEdge != -1L) {
            seekTo(liveEdge)
        }
    }

    fun stopPlayback() {
        isPlaying = false
        currentPositionLong = 0L
    }

    fun toggleMediaControlsVisibility() {
        mediaControlsShown = !mediaControlsShown
        eventEmitter.emit(
            if (mediaControlsShown) EventType.DID_SHOW_MEDIA_CONTROLS else EventType.DID_HIDE_MEDIA_CONTROLS
        )
    }
}
