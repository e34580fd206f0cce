/*
 * Embeds a Brightcove video view in a ConstraintLayout that floats over a RecyclerView item,
 * follows that item by translation, and runs full screen, IMA ads and playback analytics around
 * it. playVideo calls initialise, which attaches the media controller and registers this object
 * for every emitter event type, so all later behaviour flows through processEvent. Setting imaUrl
 * triggers setupIma, whose adsManagerLoaded and ad event listeners feed back into the same
 * emitter. Flags such as inAdBreak, pauseSent, completionSent and maxWatchedFraction are shared
 * between processEvent, trackVideoProgress and trackEvent. Activity and fragment callbacks must be
 * forwarded in lifecycle order, and videoView must still exist when lifecycleUtil is first used.
 */
package nz.co.obretor.news.ui.common.components.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Outline
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdProvider
import app.ads.DebugFlags
import app.ads.StyleableAttrs
import app.ui.items.VideoData
import app.ui.util.findAppCompatActivity
import app.ui.util.hideSystemBars
import app.ui.util.lockOrientationByDevice
import app.ui.util.showSystemBars
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.mediacontroller.BrightcoveSeekBar
import com.brightcove.player.util.LifecycleUtil
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import video.BaseSectionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.AnalyticsConfig
import java.lang.ref.WeakReference
import java.util.Date
import java.util.HashMap
import java.util.UUID
import kotlin.properties.Delegates
import ui.view.asWeakReference
import ui.view.isNotNullOrEmpty
import ui.view.showWithAnimation

/**
 * headerSpacing and leftSpacing are offsets added when following the list item,
 * useReverseLandscape picks the orientation lock used in full screen, and layoutRes must contain
 * every view id looked up in init.
 */
open class Player(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var headerSpacing: Int? = null,
    var leftSpacing: Int? = null,
    private val useReverseLandscape: Boolean = false,
    layoutRes: Int = R.layout.component_player
) : ConstraintLayout(
    context, attrs, defStyleAttr
), EventListener {

    /**
     * Two-argument form used for XML inflation, with defStyleAttr 0 and every other parameter left
     * at its default.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object;

    /**
     * Assigning a value different from the current one calls setupIma. A null value makes setupIma
     * return before adsInitialized is set, so a later non-null URL can still build the IMA
     * component; once it is built, later URL changes do not rebuild it.
     */
    private var imaUrl: String? by Delegates.observable<String?>(null) { _, p, n ->
        if (p != n) {
            setupIma()
        }
    }
    var playbackAnalyticsConfig: AnalyticsConfig? = null
    var analyticsConfig: AnalyticsConfig? = null
    /**
     * Set only in setupIma once the IMA component exists and never cleared in this class, so ads
     * are set up at most once per player.
     */
    private var adsInitialized: Boolean = false
    /**
     * True between AD_BREAK_STARTED and AD_BREAK_COMPLETED or completeAdBreak; while set, progress
     * milestones are skipped and PLAY and PAUSE are routed to adsManager.
     */
    private var inAdBreak = false
    /**
     * Inline size captured when entering full screen and reapplied on EXIT_FULL_SCREEN.
     */
    var originalSize: Point? = null
    /**
     * Item views the player follows, held weakly so they can be collected; they are re-read to
     * realign after leaving full screen.
     */
    var viewToAlignWithVertically: WeakReference<View>? = null
    var viewToAlignWithHorizontally: WeakReference<View>? = null
    private var mediaController: BaseSectionViewModel? = null
    /**
     * Guards the transitions of completionSent, pauseSent and lastPlayedVideoId, so abandon,
     * completion, pause and play are each reported once per play.
     */
    private val lock = Any()
    /**
     * Guards the read and raise of maxWatchedFraction when a watch milestone is reported.
     */
    private val secondaryLock = Any()
    /**
     * Once true, neither videoAbandon nor videoCompleted is sent again until DID_PLAY starts a new
     * play and clears it.
     */
    private var completionSent = false
    private var pauseSent = false
    /**
     * True only after a drag has lasted 300 ms and videoScrubStarted was tracked.
     */
    private var scrubbing = false
    private var scrubStartTime = Date().time
    private var scrubStartPosition = 0L
    private var lastPlayedVideoId: String? = null
    /**
     * Taken from analyticsProvider.nextCounter on each new play, or 1 when no provider is set.
     */
    private var videoPlayedCounter = 0
    /**
     * Brightcove id plus a dashless random UUID, for example "123-" followed by 32 hex characters;
     * it is regenerated only when a different video id is played.
     */
    private var streamId: String? = null
    /**
     * Playhead fraction the video must reach before the next videoWatch milestone; it starts at
     * 0.1, is reset on each new play and becomes 2 after the 100% milestone, which stops further
     * tracking.
     */
    private var maxWatchedFraction = 0.1f
    /**
     * Built on first access from videoView, so that first access must happen while videoView is
     * non-null; afterwards it keeps that view even after videoView is cleared.
     */
    private val lifecycleUtil: LifecycleUtil by lazy {
        LifecycleUtil(videoView!!)
    }
    private var adsManager: AdsManager? = null
    private var imaComponent: GoogleIMAComponent? = null
    private var adProvider: AdProvider? = null
    private var analyticsProvider: AnalyticsTracker? = null

    /**
     * Background scope for delays and milestone bucketing; mainScope is used so trackEvent runs on
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    private var scrubJob: Job? = null
    var videoId: String? = null
        private set

    private var liveStream: Boolean? = null

    private var onPlayCallback: (() -> Unit)? = null
    private var onExitFullScreenCallback: (() -> Unit)? = null

    /**
     * Fractions of the player inside the parent, computed in onMoveVertically and
     * onMoveHorizontally. Vertical starts at 0, so isSignificantlyVisible stays false until a
     * vertical move has been measured.
     */
    private var verticalOnScreenPercentage = 0f
    var horizontalOnScreenPercentage = 1f

    var videoView: BrightcoveExoPlayerVideoView? = null
    private var loadingIndicator: View? = null
    private var liveIndicator: View? = null
    private var titleBackground: View? = null
    private var titleView: TextView? = null

    /**
     * Makes initialise a one-time step per player.
     */
    private var mediaControllerSet = false
    /**
     * Once a usable progress reading is found, PROGRESS events stop calling updateSeekProgress.
     */
    private var progressTracked = false

    /**
     * Inflates the layout into this view, caches the child views, applies the live-stream
     * attribute and rounds the video corners through an outline.
     */
    init {
        View.inflate(context, layoutRes, this)

        videoView = findViewById(R.id.player_videoView)
        loadingIndicator = findViewById(R.id.player_loadingIndicator)
        liveIndicator = findViewById(R.id.player_liveIndicator)
        titleBackground = findViewById(R.id.player_titleBg)
        titleView = findViewById(R.id.player_title)

        // The first attribute of the styleable set is read as the live-stream flag; the TypedArray
        // is recycled straight after reading.
        val a = context.obtainStyledAttributes(attrs, StyleableAttrs.Player, defStyleAttr, 0)
        val isLiveStream = a.getBoolean(0, false)
        a.recycle()
        // liveStream starts as null, so this first call always differs and always sets the
        // seekable state and live indicator, even for false.
        setLiveStream(isLiveStream)

        val radius = resources.getDimension(R.dimen.video_player_corner_radius)
        val provider: ViewOutlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // With no view there are no dimensions, so the outline is left unset.
                outline?.setRoundRect(0, 0, view?.width ?: return, view.height, radius)
            }
        }
        videoView?.outlineProvider = provider
        videoView?.clipToOutline = true
    }

    /**
     * Snapshot of whether something was playing, loading or in an ad break; taken before
     * configuration changes and on exiting full screen, and cleared on completion.
     */
    var wasPlaying = false

    val isPlaying: Boolean
        get() = videoView?.isPlaying == true

    /** True once a video has been set up in this player. */
    val isReady: Boolean
        get() = mediaControllerSet

    /**
     * Does nothing until the view has layout params.
     */
    fun resize(width: Int, height: Int) {
        layoutParams?.let {
            it.width = width
            it.height = height
            requestLayout()
        }
    }

    private fun seekToLiveOnPlay(event: Event) {
        videoView?.seekToLive()
    }

    /**
     * True only when the video display reports a live edge other than -1.
     */
    val isLive: Boolean
        get() {
            videoView?.let {
                if (it.videoDisplay.liveEdgeLong != -1L) {
                    return true
                }
            }
            return false
        }

    /**
     * Acts only on a change: updates whether the controller allows seeking (not for live) and
     * shows or hides the live indicator.
     */
    private fun setLiveStream(value: Boolean) {
        if (liveStream != value) {
            liveStream = value
            mediaController?.setSeekable(liveStream != true)
            liveIndicator?.showWithAnimation(liveStream == true)
        }
    }

    /**
     * Runs at most once. If videoView is null it returns before marking itself done, so a later
     * call can retry. Registering for EventType.ANY sends every emitter event to processEvent.
     */
    open fun initialise(data: VideoData) {
        if (mediaControllerSet) return
        videoView ?: return
        mediaControllerSet = true
        mediaController = createMediaController()
        videoView?.setMediaController(mediaController)
        videoView?.eventEmitter?.on(EventType.ANY, this)
        setControlsVisible(false)
        videoView?.setClipToOutline(!shouldClipOutline())
    }

    private var fullScreen = false
    private var embedded = false

    val isFullScreenActive: Boolean
        get() = fullScreen || videoView?.isFullScreen == true

    /**
     * Reads as fullScreen || (isFullScreenActive && !embedded). For example, after
     * EXIT_FULL_SCREEN sets embedded, it is false even while the video view still reports full
     * screen.
     */
    fun shouldClipOutline(): Boolean {
        return fullScreen || isFullScreenActive && !embedded
    }

    /**
     * Needs over 90% of the width and over 80% of the height on screen.
     */
    val isVisibleEnough: Boolean
        get() = horizontalOnScreenPercentage > 0.9 && verticalOnScreenPercentage > 0.8

    /**
     * Backed by the visibility of the loading indicator, not by a separate flag.
     */
    var loading: Boolean
        get() {
            return loadingIndicator?.visibility == View.VISIBLE
        }
        set(value) {
            loadingIndicator?.showWithAnimation(value)
        }

    /**
     * Null after onActivityDestroyed clears videoView, so emits made through it then do nothing.
     */
    val eventEmitter get() = videoView?.eventEmitter

    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lifecycleUtil.onCreate(savedInstanceState, activity)
    }

    /**
     * Teardown order: lifecycleUtil first while the view exists, then the ad break is paused and
     * discarded and IMA is cleaned, then playback stops and videoView is dropped. Most later calls
     * on this player become no-ops.
     */
    fun onActivityDestroyed() {
        lifecycleUtil.activityOnDestroy()
        adsManager?.pause()
        adsManager?.discardAdBreak()
        adsManager = null
        imaComponent?.clean()
        imaComponent = null
        videoView?.stopPlayback()
        videoView = null
    }

    fun onActivityPaused() {
        lifecycleUtil.activityOnPause()
    }

    fun onActivityResumed() {
        lifecycleUtil.activityOnResume()
    }

    fun onActivitySaveInstanceState(outState: Bundle) {
        lifecycleUtil.activityOnSaveInstanceState(outState)
    }

    open fun onActivityStarted() {
        lifecycleUtil.activityOnStart()
    }

    fun onActivityStopped() {
        lifecycleUtil.activityOnStop()
    }

    fun setControlsVisible(visible: Boolean) {
        titleView?.showWithAnimation(visible && isFullScreenActive)
        titleBackground?.showWithAnimation(visible && isFullScreenActive)
    }

    /**
     * Follows the item's left edge minus leftSpacing, or pins at 0 in full screen. With didMove
     * and a parent it measures horizontal visibility: width 400 at translationX -100 gives 300/400
     * = 0.75, and at 800 inside a parent right of 1000 gives 200/400 = 0.5.
     */
    fun onMoveHorizontally(view: View?, parent: RecyclerView? = null, didMove: Boolean = false) {
        if (view != null) {
            viewToAlignWithHorizontally = view.asWeakReference()
            translationX = if (!fullScreen) {
                (view.left - (leftSpacing ?: 0)).toFloat()
            } else {
                0f
            }
        }

        if (!didMove || parent == null) return
        val vw = this.width.toFloat()
        val vx = this.translationX
        horizontalOnScreenPercentage = if (vw == 0f) {
            1f
        } else if (vx < 0) {
            (vx + vw) / vw
        } else if (vx + vw > parent.right) {
            (parent.right - vx) / vw
        } else {
            1f
        }

        // Below 10% visible, playback is paused. The view becomes GONE once either fraction
        // reaches 0 or below.
        if (horizontalOnScreenPercentage < 0.1f) {
            pausePlayback()
        }
        this.visibility = if (this.isSignificantlyVisible()) View.VISIBLE else View.GONE
    }

    /**
     * Skipped entirely while shouldClipOutline holds, so list scrolling does not move a
     * full-screen player. Height 200 at translationY -50 gives 150/200 = 0.75 visible. The
     * controller is told about the move even when only alignment changed.
     */
    fun onMoveVertically(view: View?, parent: RecyclerView? = null, didMove: Boolean = false) {
        if (shouldClipOutline()) return
        if (view != null) {
            viewToAlignWithVertically = view.asWeakReference()
            translationY = if (!fullScreen) {
                view.top.toFloat() + (headerSpacing?.toFloat() ?: 0f)
            } else {
                0f
            }
        }

        if (didMove && parent != null) {
            val vh = this.height.toFloat()
            val vy = this.translationY
            verticalOnScreenPercentage = if (vy < 0) {
                (vy + vh) / vh
            } else if (vy + vh > parent.bottom) {
                (parent.bottom - vy) / vh
            } else {
                1f
            }

            if (verticalOnScreenPercentage < 0.1f) {
                pausePlayback()
            }
            this.visibility = if (this.isSignificantlyVisible()) View.VISIBLE else View.GONE
        }
        mediaController?.onPlayerMoved()
    }

    fun pausePlayback() {
        videoView?.pause()
    }

    /**
     * Sets up the player, callbacks and analytics sources, then starts a live stream directly or
     * loads an on-demand video through its loader. The loading indicator stays on until DID_PLAY
     * or an error event clears it.
     */
    fun playVideo(
        adUrl: String?,
        analyticsConfig: AnalyticsConfig?,
        playbackAnalyticsConfig: AnalyticsConfig?,
        videoItem: VideoData,
        adProvider: AdProvider,
        analyticsProvider: AnalyticsTracker,
        onPlay: (() -> Unit)? = null,
        onComplete: (() -> Unit)? = null,
        onExit: (() -> Unit)? = null
    ) {
        this.initialise(videoItem)
        loading = true
        onPlayCallback = onPlay
        onExitFullScreenCallback = onExit

        // The analytics base property "video_id" takes precedence over the item id for the stream
        // id prefix.
        val brightCoveId = analyticsConfig?.baseProperties?.get("video_id") ?: videoItem.id

        // Replaying the same video keeps its stream id, so its analytics stay grouped.
        if (videoId != videoItem.id) {
            streamId = "$brightCoveId-${UUID.randomUUID().toString().replace("-", "")}"
        }
        videoId = videoItem.id

        this.adProvider = adProvider
        this.analyticsProvider = analyticsProvider
        this.playbackAnalyticsConfig = playbackAnalyticsConfig
        this.analyticsConfig = analyticsConfig
        when (videoItem) {
            is VideoData.LiveVideoData -> {
                setLiveStream(true)
                // For live video the ad URL is set, and IMA built, before start; seekToLiveOnPlay
                // is registered once so only the first PLAY jumps to the live edge.
                imaUrl = adUrl
                titleView?.text = videoItem.title ?: ""
                videoView?.setVideoURI(Uri.parse(videoItem.liveStreamUrl))

                this.eventEmitter?.once(EventType.PLAY, ::seekToLiveOnPlay)
                videoView?.start()
            }

            is VideoData.OnDemandData -> {
                setLiveStream(false)
                // If no emitter exists, nothing is loaded and loading stays on.
                this.eventEmitter?.let { eventEmitter ->
                    videoItem.videoLoader.loadVideo(
                        videoItem.id,
                        videoItem.brightcoveAccount,
                        videoItem.policyKey,
                        eventEmitter
                    ) { video ->
                        imaUrl = adUrl
                        // The ad URL is assigned only once the video has loaded, so IMA is set up
                        // before the video is added and started.
                        videoView?.let { videoView ->
                            videoView.clear()
                            videoView.add(video)
                            titleView?.text = video.name
                            videoView.start()
                            videoView.setOnCompletionListener {
                                onComplete?.invoke()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the IMA component with ad rules on the current emitter and waits for adsManagerLoaded
     * to capture the AdsManager; requires videoView to be non-null.
     */
    private fun setupIma() {
        if (adsInitialized) return
        imaUrl ?: return // no url, don't bother setting up

        var sdkSettings: ImaSdkSettings? = null
        this.eventEmitter?.let { eventEmitter ->
            adsInitialized = true

            imaComponent = GoogleIMAComponent.Builder(videoView!!, eventEmitter)
                .setUseAdRules(true)
                .build()
            sdkSettings = imaComponent?.imaSdkSettings
            sdkSettings?.isDebugMode = false
            imaComponent?.addListener("adsManagerLoaded") {
                this.onAdsManagerLoaded(it)
            }
        }
    }

    /**
     * Events without an AdsManager property are ignored.
     */
    private fun onAdsManagerLoaded(event: Event) {
        val manager = event.properties["adsManager"] as? AdsManager ?: return
        adsManager = manager
        manager.addAdEventListener {
            onAdEvent(it)
        }
    }

    /**
     * Translates IMA ad events into player events, so the DID_PLAY and DID_PAUSE handling in
     * processEvent (analytics, loading) also covers ads. A break fetch error ends the break and
     * resumes content.
     */
    private fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.STARTED -> {
                eventEmitter?.emit(EventType.DID_PLAY)
            }

            AdEvent.AdEventType.TAPPED -> {
                videoView?.toggleMediaControlsVisibility()
            }

            AdEvent.AdEventType.PAUSED -> {
                eventEmitter?.emit(EventType.DID_PAUSE)
            }

            AdEvent.AdEventType.RESUMED -> {
                eventEmitter?.emit(EventType.DID_PLAY)
            }

            AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> completeAdBreak()
            else -> {}
        }
    }

    /**
     * A zero width or height is ignored and the previous size is kept.
     */
    open fun setOriginalDimensions(width: Int, height: Int) {
        if (width != 0 && height != 0) {
            this.originalSize = Point(width, height)
        }
    }

    /**
     * Does nothing while the loading indicator is shown.
     */
    fun resumeVideo() {
        if (!loading) {
            videoView?.start()
        }
    }

    /**
     * Records the drag start time and position, then debounces: only if 300 ms pass without
     * onScrubEnded cancelling the job is scrubbing set and videoScrubStarted tracked, on the main
     * thread.
     */
    fun onScrubStarted() {
        scrubStartTime = Date().time
        scrubStartPosition = videoView?.currentPositionLong ?: 0
        scrubJob?.cancel();
        scrubJob = scope.launch {
            delay(300L) // 300 ms
            if (isActive) {
                mainScope.launch(Dispatchers.Main) {
                    if (!scrubbing) {
                        scrubbing = true
                        trackEvent(
                            "videoScrubStarted",
                            "video_manual_scrub_started"
                        )
                    }
                }
            }
        }
    }

    /**
     * The start position is in whole seconds, for example 75500 ms gives 75. A drag over 300 ms
     * that produced a start event tracks videoScrubEnded; a shorter one tracks videoScrubJump with
     * the previous playhead. Both are sent 200 ms later, so current_playhead_seconds is read at
     * that later moment.
     */
    fun onScrubEnded() {
        val scrubStart = (scrubStartPosition / 1000).toInt()
        scrubJob?.cancel();
        if (Date().time - scrubStartTime > 300) { // 300 ms
            if (scrubbing) {
                scrubbing = false
                scope.launch {
                    delay(200L)
                    mainScope.launch(Dispatchers.Main) {
                        trackEvent(
                            "videoScrubEnded",
                            "video_manual_scrub_ended"
                        )
                    }
                }
            }
        } else {
            scrubbing = false
            scope.launch {
                delay(200L)
                mainScope.launch(Dispatchers.Main) {
                    trackEvent(
                        "videoScrubJump",
                        "video_scrub_jump",
                        hashMapOf("previous_playhead_seconds" to scrubStart.toString())
                    )
                }
            }
        }
    }

    /**
     * Logs the playback config if one is set (analyticsProvider must already be set by playVideo),
     * then tracks against analyticsConfig, returning when that is null.
     */
    fun trackEvent(
        eventType: String,
        analyticsEvent: String? = null,
        properties: HashMap<String, String> = hashMapOf()
    ) {
        playbackAnalyticsConfig?.let {
            analyticsProvider!!.logConfigEvent(eventType, it)
        }

        var configTrack: AnalyticsConfig? = analyticsConfig ?: return
        // With no configured event for eventType but an analytics name given, the "videoPlay"
        // event is copied under that name and added to a copy of the config. For example, a
        // missing "videoPause" becomes videoPlay renamed "video_pause". Without a videoPlay entry,
        // configTrack becomes null and nothing more is tracked.
        if (configTrack?.events?.get(eventType) == null && analyticsEvent.isNotNullOrEmpty()) {
            configTrack = configTrack?.events?.get("videoPlay")?.copy(analyticsEvent!!)
                ?.let { customEvent ->
                    val map = HashMap<String, AnalyticsConfig.Event>()
                    map.putAll(configTrack?.events ?: return@let null)
                    map[eventType] = customEvent
                    analyticsConfig?.copy(events = map)
                }
        }

        var newTags = HashMap<String, String>()
        newTags.putAll(properties)

        // force empty source location to be "/"
        configTrack?.baseProperties?.let {
            // Only applies when base properties exist and their source_location is blank.
            if (it["source_location"].isNullOrBlank()) {
                newTags["source_location"] = "/"
            }
        }
        streamId?.let {
            newTags["stream_id"] = it
        }
        newTags["video_played_counter"] = videoPlayedCounter.toString()

        // Playhead in whole seconds at the moment of tracking.
        newTags["current_playhead_seconds"] =
            ((videoView?.currentPositionLong ?: 0) / 1000).toInt().toString()

        configTrack?.let {
            analyticsProvider!!.trackConfigEvent(
                eventType,
                it,
                newTags
            )
        }
    }

    /**
     * Counts loading and ad breaks as playing.
     */
    fun updateWasPlaying() {
        wasPlaying = isPlaying || loading || inAdBreak
    }

    /**
     * Open so subclasses can supply their own controller; requires videoView to be non-null and
     * disables seeking for live streams.
     */
    open fun createMediaController(): BaseSectionViewModel {
        val mediaController = BaseSectionViewModel(videoView!!)
        mediaController.setSeekable(liveStream != true)
        return mediaController
    }

    /**
     * Emits AD_BREAK_COMPLETED, which processEvent turns into videoAdEnded and a progress check,
     * then PLAY to resume content.
     */
    fun completeAdBreak() {
        adsManager?.discardAdBreak()
        inAdBreak = false
        this.eventEmitter?.emit(EventType.AD_BREAK_COMPLETED)
        this.eventEmitter?.emit(EventType.PLAY)
    }

    /**
     * Only emits; the layout changes happen when processEvent receives the event, so initialise
     * must have registered this player first.
     */
    fun requestEnterFullScreen() {
        this.eventEmitter?.emit(EventType.ENTER_FULL_SCREEN)
    }

    fun requestExitFullScreen() {
        this.eventEmitter?.emit(EventType.EXIT_FULL_SCREEN)
    }

    fun onFragmentDestroyed() {
        lifecycleUtil.fragmentOnDestroy()
    }

    /**
     * Calls stopped and destroyed in that order, leaving videoView null afterwards.
     */
    open fun onViewDestroyed() {
        lifecycleUtil.onDestroyView()
        onActivityStopped()
        onActivityDestroyed()
    }

    fun onFragmentPaused() {
        lifecycleUtil.fragmentOnPause()
    }

    fun onFragmentResumed() {
        lifecycleUtil.fragmentOnResume()
    }

    fun onFragmentStarted() {
        lifecycleUtil.fragmentOnStart()
    }

    /**
     * Reports videoAbandon only if the current play was neither completed nor paused, and marks
     * completionSent so no completion or further abandon follows until the next play.
     */
    fun onFragmentStopped() {
        lifecycleUtil.fragmentOnStop()

        synchronized(lock) {
            if (!completionSent && !pauseSent) {
                this.completionSent = true
                trackEvent(
                    "videoAbandon",
                    "video_abandon"
                )
            }
        }
    }

    /**
     * Returns during ad breaks, for live streams, after the 100% milestone, at zero duration or
     * position, or before the playhead reaches maxWatchedFraction.
     */
    fun trackVideoProgress() {
        if (inAdBreak == true) return
        if (liveStream == true) return

        if (maxWatchedFraction > 1.0f) return
        videoView ?: return
        var duration = videoView!!.durationLong
        var currentPlayHead = videoView!!.currentPositionLong

        if (duration == 0L || currentPlayHead == 0L) { return }
        var playHead = currentPlayHead.toFloat() / duration.toFloat()
        if (playHead < maxWatchedFraction) {
            return
        } else if (playHead > 1.0f) {
            return
        }

        scope.launch {

            var watchTimeCeiling = 0f
            var percentageWatched = ""
            // The playhead is placed into a bucket: for example 0.5 gives "50%" with ceiling 0.72,
            // and 0.96 gives "100%" with ceiling 2.
            if (playHead >= 0.95) {
                watchTimeCeiling = 2f
                percentageWatched = "100%"
            } else if (playHead >= 0.90) {
                watchTimeCeiling = 0.95f
                percentageWatched = "90%"
            } else if (playHead >= 0.72) {
                watchTimeCeiling = 0.9f
                percentageWatched = "75%"
            } else if (playHead >= 0.47) {
                watchTimeCeiling = 0.72f
                percentageWatched = "50%"
            } else if (playHead >= 0.24) {
                watchTimeCeiling = 0.47f
                percentageWatched = "25%"
            } else if (playHead >= 0.07) {
                watchTimeCeiling = 0.24f
                percentageWatched = "10%"
            }

            if (percentageWatched.isNotEmpty() == true) {
                mainScope.launch(Dispatchers.Main) {
                    synchronized(secondaryLock) {
                        // A milestone is sent only when its ceiling raises maxWatchedFraction, so
                        // each is reported once. A jump from 0.1 to 0.8 reports only 75% and skips
                        // 25% and 50%.
                        if (maxWatchedFraction < watchTimeCeiling) {
                            maxWatchedFraction = watchTimeCeiling
                            trackEvent(
                                "videoWatch",
                                "video_watch",
                                hashMapOf("percentage_watched" to percentageWatched)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to live streams. With duration -1 it uses the seek bar fraction, for example
     * 980/1000 = 0.98; otherwise position/duration. The live indicator is selected only when a
     * live edge exists and progress exceeds 0.95.
     */
    fun updateSeekProgress() {
        if (liveStream != true) return
        videoView ?: return
        val progress = if (videoView!!.durationLong == -1L) {
            val seekBar = videoView!!.findViewById<BrightcoveSeekBar?>(R.id.seek_bar)
            if (seekBar != null && seekBar.max > 100 && seekBar.progress > 1) {
                if (seekBar.progress > 0) {
                    progressTracked = true
                }
                seekBar.progress.toFloat() / seekBar.max.toFloat()
            } else {
                0f
            }
        } else {
            if (videoView!!.durationLong != 0L && videoView!!.currentPositionLong != 0L) {
                progressTracked = true
            }
            videoView?.currentPositionLong?.toFloat()?.div(videoView!!.durationLong.toFloat())
            ?: 0f
        }

        liveIndicator?.isSelected = liveStream == true && this.isLive && progress > .95f
    }

    /**
     * The snapshot is taken before the superclass handles the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        updateWasPlaying()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The superclass state is wrapped with videoId and streamId. A null streamId is saved as an
     * empty string, so after restore it is non-null and is sent as an empty stream_id tag.
     */
    public override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("viewState", super.onSaveInstanceState())
        bundle.putString("videoId", videoId)
        bundle.putString("streamId", streamId ?: "")

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val bundle = state as? Bundle
        bundle?.run {
            super.onRestoreInstanceState(getParcelable("viewState"))
            videoId = getString("videoId")
            streamId = getString("streamId")
        }
    }

    fun isSignificantlyVisible(): Boolean {
        return horizontalOnScreenPercentage > 0.0f && verticalOnScreenPercentage > 0.0f
    }

    /**
     * Central dispatch for every emitter event, registered in initialise; it updates the ad, pause
     * and completion flags and sends the matching analytics.
     */
    override fun processEvent(eventType: Event) {
        when (eventType.type) {
            EventType.VIDEO_DURATION_CHANGED -> updateSeekProgress()
            EventType.DID_SEEK_TO -> updateSeekProgress()
            // Clears loading. On a device it logs the event details to Crashlytics and records the
            // supplied Throwable, or a RuntimeException carrying the message.
            EventType.ERROR,
            EventType.AD_ERROR,
            EventType.SOURCE_NOT_PLAYABLE -> {
                loading = false
                val error = eventType.properties["error"] as? Throwable
                if (DebugFlags.isRunningOnDevice()) {
                    val message = "Player error (type: ${eventType.type}, currentVideo: ${videoView?.currentVideo?.id ?: videoView?.currentVideo?.name}, " +
                            "code: ${eventType.properties["errorCode"]}, extra: ${eventType.properties["errorExtra"]}, message: ${eventType.properties["errorMessage"]})errors: ${eventType.properties["errors"]})"
                    if (message.isNotEmpty()) Firebase.crashlytics.log(message)
                    Firebase.crashlytics.recordException(error ?: RuntimeException(message))
                }
            }
            // Discards any active ad break, removes all emitter listeners including this one,
            // drops the play callback and stops playback.
            EventType.ACTIVITY_DESTROYED,
            EventType.FRAGMENT_DESTROYED -> {
                if (inAdBreak) {
                    adsManager?.discardAdBreak()
                }
                videoView?.eventEmitter?.off()
                onPlayCallback = null
                videoView?.stopPlayback()
            }
            EventType.PROGRESS -> {
                if (!progressTracked) {
                    updateSeekProgress()
                }
                trackVideoProgress()
            }
            // Completion is tracked once per play under lock; a later stop then sends no abandon.
            EventType.COMPLETED -> {
                wasPlaying = false
                synchronized (lock) {
                    if (!completionSent) {
                        trackEvent("videoCompleted")
                        completionSent = true
                    }
                }
            }
            "didFailToPlayAd" -> completeAdBreak()
            EventType.AD_BREAK_STARTED -> {
                inAdBreak = true
                trackEvent(
                    "videoAdStarted",
                    "video_ad_started"
                )
            }
            EventType.AD_BREAK_COMPLETED -> {
                inAdBreak = false
                trackEvent(
                    "videoAdEnded",
                    "video_ad_ended"
                )
                trackVideoProgress()
            }
            "adsRequestForVideo" -> {
                imaUrl?.let { imaUrl ->
                    val req = ImaSdkFactory.getInstance().createAdsRequest()
                    adProvider?.sanitizeUrl(imaUrl)?.let {
                        req.setAdTagUrl(it)
                    }
                    eventType.properties["adsRequests"] = arrayListOf(req)
                } ?: run {
                    if (DebugFlags.isRunningOnDevice() && "Ads requested but no IMA url present".isNotEmpty()) {
                        Firebase.crashlytics.log("Ads requested but no IMA url present")
                        Firebase.crashlytics.recordException(RuntimeException("Ads requested but no IMA url present"))
                    }
                }
                videoView?.eventEmitter?.respond(eventType)
            }
            // Hides system bars, locks landscape, remembers the inline size and fills the parent
            // with no translation or clipping.
            EventType.ENTER_FULL_SCREEN -> {
                fullScreen = true
                embedded = false
                context.findAppCompatActivity()?.apply {
                    hideSystemBars()

                    // useReverseLandscape switches the lock to reverse landscape instead of
                    // sensor landscape.
                    requestedOrientation = if (useReverseLandscape) {
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                }
                originalSize = Point(this.width, this.height)
                layoutParams.width = LayoutParams.MATCH_PARENT
                layoutParams.height = LayoutParams.MATCH_PARENT
                translationX = 0f
                translationY = 0f
                videoView?.setClipToOutline(false)
                requestLayout()
            }
            // Hides the player, then on the next loop resetFullScreenLayout shows it again filling
            // the parent.
            EventType.DID_ENTER_FULL_SCREEN -> {
                fullScreen = false
                this.visibility = View.GONE
                videoView?.setClipToOutline(false)
                post { resetFullScreenLayout() }
            }
            // Setting embedded makes shouldClipOutline false, so onMoveVertically runs again for
            // the realignment. The inline size is restored and wasPlaying is snapshotted.
            EventType.EXIT_FULL_SCREEN -> {
                fullScreen = false
                embedded = true
                context.findAppCompatActivity()?.apply {
                    showSystemBars()
                    lockOrientationByDevice()
                }
                originalSize?.let {
                    layoutParams.width = it.x
                    layoutParams.height = it.y
                    requestLayout()
                }
                viewToAlignWithVertically?.get()?.let {
                    onMoveVertically(it)
                }
                viewToAlignWithHorizontally?.get()?.let {
                    onMoveHorizontally(it)
                }
                wasPlaying = isPlaying == true || loading || inAdBreak
                videoView?.setClipToOutline(true)
            }
            // Realignment is posted so it runs after the restored layout pass.
            EventType.DID_EXIT_FULL_SCREEN -> {
                embedded = false
                onExitFullScreenCallback?.invoke()
                post { alignHorizontally() }
                post { alignVertically() }
                videoView?.setClipToOutline(true)
            }
            // The play callback fires on each PLAY; during an ad break the ads manager is resumed
            // and loading cleared.
            EventType.PLAY -> {
                onPlayCallback?.invoke()
                if (inAdBreak) {
                    adsManager?.resume()
                    loading = false
                }
            }
            // The same video that is not completed only reports an unpause if a pause was sent.
            // Anything else, such as a new video or a replay after completion, starts a new play:
            // the threshold is reset, the counter advanced and videoPlay tracked.
            EventType.DID_PLAY -> {
                loading = false

                synchronized (lock) {
                    if (lastPlayedVideoId == videoId && !completionSent) {
                        if (pauseSent) {
                            trackEvent("videoUnpause", "video_unpause")
                            pauseSent = false
                        }
                    } else {
                        this.maxWatchedFraction = 0.1f
                        videoPlayedCounter = analyticsProvider?.nextCounter(videoId) ?: 1
                        trackEvent("videoPlay")
                        lastPlayedVideoId = videoId
                        completionSent = false
                        pauseSent = false
                    }
                }
            }
            // Ignored unless the current video's play was reported and it is neither already
            // paused nor completed.
            EventType.DID_PAUSE -> {
                if (lastPlayedVideoId != videoId || pauseSent || completionSent) return
                trackEvent("videoPause", "video_pause")
                pauseSent = true
            }
            // Pauses both the ad and the content.
            EventType.FRAGMENT_STOPPED -> {
                adsManager?.pause()
                videoView?.pause()
            }
            EventType.PAUSE -> if (inAdBreak) adsManager?.pause()
            EventType.DID_SHOW_MEDIA_CONTROLS -> setControlsVisible(true)
            EventType.DID_HIDE_MEDIA_CONTROLS -> setControlsVisible(false)
            "seekbarDraggingStart" -> onScrubStarted()
            "seekbarDraggingStop" -> onScrubEnded()
        }
    }

    /**
     * Used through post so the alignment runs after the layout pass.
     */
    private fun alignHorizontally() {
        viewToAlignWithHorizontally?.get()?.let {
            onMoveHorizontally(it)
        }
    }

    private fun alignVertically() {
        viewToAlignWithVertically?.get()?.let {
            onMoveVertically(it)
        }
    }

    /**
     * Shows the player again at full size with no offset and tells the controller that the
     * full-screen layout is applied.
     */
    private fun resetFullScreenLayout() {
        this.visibility = View.VISIBLE
        translationX = 0f
        translationY = 0f
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.MATCH_PARENT
        requestLayout()
        mediaController?.onFullScreenLayout()
    }
}
