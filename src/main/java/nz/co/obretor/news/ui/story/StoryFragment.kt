/*
 * Shows one story, either as a RecyclerView of feed items fed through SectionAdapter or, when the
 * view model emits a single RawHtmlVmi with an external content URL, as a page in a WebView. The
 * view model comes from a saved-state factory, and its live data is observed in onViewCreated,
 * which builds the adapter, the scroll listener, the loading/error view and the toolbar. As
 * PlayerOwner it creates Player views inside a FrameLayout keyed by video id, keeps weak
 * references to the holders showing them, repositions or pauses them while the list scrolls, and
 * passes each lifecycle callback on to every live player. View references are dropped in
 * onDestroyView, after the players are released, and the player map is cleared there and again in
 * onDestroy.
 */
package nz.co.obretor.news.ui.story

import adapters.SectionAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.getDrawableOrThrow
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.RecyclerView
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import com.chartbeat.androidsdk.Tracker
import com.google.android.gms.common.util.DeviceProperties
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import concurrency.runAsync
import app.ads.DebugFlags
import ui.view.children
import ui.view.show as setVisible
import androidx.core.view.updatePadding
import app.ui.util.firstVisibleItemPosition
import app.ui.util.isLightStatusBar
import app.ui.util.lastVisibleItemPosition
import app.ui.util.setLightStatusBars
import app.feed.decor.ScrollListener as AnimatedViewHolder
import app.feed.decor.BaseViewHolder
import app.feed.decor.FeedDecorations
import app.feed.decor.ViewHolderFactory as ItemViewHolderFactory
import app.feed.decor.ParallaxListener as ScrollAwareViewHolder
import app.ui.items.InlineErrorVmi
import app.ui.items.LatestVideoViewHolder
import app.ui.items.LiveblogTopperViewHolder3
import app.ui.items.PlayerHost
import app.ui.items.RawHtmlVmi
import app.ui.items.SocialVideoViewHolder
import app.ui.items.TaboolaAdVmi
import app.ui.items.VideoTopperHolder
import app.ui.items.VideoViewHolder
import app.ui.items.VideoVmi2
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.ui.MainActivity
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView
import nz.co.obretor.news.ui.common.components.SwipeRefreshLayout
import nz.co.obretor.news.ui.common.components.player.Player
import app.player.PlayerOwner
import app.story.nav.StoryViewModelNavigator as GroupStorySource
import app.story.nav.StoryNavigator as SingleStorySource
import app.story.nav.StoryFragmentArgs
import app.story.nav.StoryViewModel as StoryFragmentViewModel
import app.story.nav.StoryNavigation as StorySource

/**
 * The layout passed to the base class is fixed, but onCreateView picks the layout itself from the
 * navigation arguments.
 */
class StoryFragment : BaseNavigationFragment<StoryFragmentViewModel>(R.layout.fragment_story), PlayerOwner {
    /**
     * Supplies the argument bundle to NavArgsLazy and throws IllegalStateException if the fragment
     * has no arguments, so the first getArgs call needs them to be set.
     */
    class ArgumentsProvider(private val fragment: Fragment) : Function0<Bundle> {
        override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }

    /**
     * Used as the factoryProducer of viewModels; each call builds a new factory that uses the
     * fragment's current arguments as the default values of the SavedStateHandle.
     */
    class ViewModelFactoryProvider(private val fragment: StoryFragment) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            return ViewModelFactory(fragment, fragment.arguments, fragment)
        }

        /**
         * Saved-state factory whose single product is the story view model, built from the
         * app-wide providers and this fragment's arguments.
         */
        class ViewModelFactory(
            owner: Fragment,
            defaultArgs: Bundle?,
            private val fragment: StoryFragment
        ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                val app = App.provider
                // Gathers the app-wide singletons from App.provider together with the handle
                // created for this view model, so the view model's saved state survives process
                // recreation.
                val dependencies = UiDependencies(
                    app.context,
                    app.contentContainer,
                    app.accessibilityProvider,
                    app.analyticsTracker,
                    app.nielsenTracker,
                    app.deepLinkRouter,
                    app.imageLoader,
                    app.relativeTimeFormatter,
                    app.adProvider,
                    handle,
                    false
                )
                // The source depends on parentFragment, so the factory must run after this
                // fragment is attached to its parent.
                val storySource = fragment.createStorySource()
                val args = fragment.getArgs()
                // The tablet flag is read from the application context when the view model is
                // created, not from the current configuration.
                return StoryFragmentViewModel(
                    storySource,
                    args.storyId,
                    args.fromLocationId,
                    args.isVideoLead,
                    null,
                    dependencies.analyticsProvider,
                    dependencies.deepLinkDispatcher,
                    dependencies.repositoryProvider.summaryRepository,
                    dependencies.repositoryProvider.newsRepository,
                    dependencies.imageProvider,
                    dependencies.timeProvider,
                    dependencies.context.resources,
                    dependencies.savedStateHandle,
                    DeviceProperties.isTablet(dependencies.context)
                ) as T
            }
        }
    }

    /**
     * Set in onViewCreated and nulled in onDestroyView; callers use safe calls, so work on the
     * list becomes a no-op once the view is gone.
     */
    private var contentRecyclerView: RecyclerView? = null
    private var rootLayout: CoordinatorLayout? = null
    /**
     * Players are added as children of this container, laid over the list, rather than inside the
     * item views; they are moved to follow their rows by updatePlayerVisibility.
     */
    private var videoContainer: FrameLayout? = null
    /**
     * Parsed lazily from the bundle supplied by ArgumentsProvider on the first getArgs call.
     */
    private val navArgs: NavArgsLazy<StoryFragmentArgs> = NavArgsLazy(StoryFragmentArgs::class, ArgumentsProvider(this))
    /**
     * Used only for long-form content loaded by loadLongForm.
     */
    private var webView: WebView? = null
    override val viewModel: StoryFragmentViewModel by viewModels(factoryProducer = ViewModelFactoryProvider(this))

    /**
     * Appended in onCreateViewHolder and cleared in onDestroy; weak references let holders the
     * RecyclerView drops be collected.
     */
    private val videoHolderRefs = ArrayList<WeakReference<VideoViewHolder>>()
    /**
     * Epoch milliseconds of the last link that passed isThrottled; zero means none has yet.
     */
    private var lastThrottleTime = 0L
    /**
     * Holders currently bound to a player; getOrCreatePlayer removes older entries with the same
     * video id or holder before adding, so each holder appears at most once.
     */
    private val playerHolderRefs = ArrayList<WeakReference<PlayerHost>>()
    private val animatedHolderRefs = ArrayList<WeakReference<AnimatedViewHolder>>()
    /**
     * Keyed by the id given to getOrCreatePlayer; hasPlayer, releasePlayer and every lifecycle
     * forward go through this map.
     */
    private val playersById = HashMap<String, WeakReference<Player>>()

    /**
     * Pending delayed error check started by the web view client; cancelled when the page shows
     * progress, on an HTTP error, or in onDestroyView.
     */
    private var loadJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    class ShareClickHandler(private val owner: StoryFragment) : Function0<Unit> {
        override fun invoke() {
            owner.onShareClicked()
        }
    }

    /**
     * Sets the share button's visibility and reapplies its content description on every emission.
     */
    class ShareVisibilityBinder(private val button: CustomToolbar) : Function1<Boolean, Unit> {
        override fun invoke(visible: Boolean) {
            button.setShowRightButton(visible)
            button.setRightButtonContentDescription("Share article")
        }
    }

    /**
     * Keeps each registered player aligned with its row while the list moves, and passes the
     * scroll deltas to the first attached row if it reacts to scrolling.
     */
    class ScrollListener(
        private val recycler: RecyclerView,
        private val owner: StoryFragment
    ) : RecyclerView.OnScrollListener() {
        /**
         * Keeps the last scroll state, so onScrolled can animate players only while the user is
         * dragging.
         */
        private var lastState = RecyclerView.SCROLL_STATE_IDLE

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Every state change, including settling, is reported to the analytics tracker as user
            // interaction.
            Tracker.userInteracted()
            lastState = newState
            // Only when the list is idle is the last visible position reported and each player
            // repositioned with animation.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When scrolling stops, the last visible adapter position is reported so the view
                // model can count how far the reader got.
                val lastVisibleAdapterPosition = recycler.lastVisibleItemPosition()
                owner.viewModel.trackItemImpression(lastVisibleAdapterPosition)
                for (weakRef in owner.playerHolderRefs) {
                    val holder = weakRef.get()
                    if (holder != null) {
                        // Players are moved with animation once the list settles.
                        owner.updatePlayerVisibility(holder, recycler.firstVisibleItemPosition(), recycler.lastVisibleItemPosition(), true)
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val firstVisibleAdapterPosition = recycler.firstVisibleItemPosition()
            val lastVisibleAdapterPosition = recycler.lastVisibleItemPosition()
            val shouldAnimate = lastState == RecyclerView.SCROLL_STATE_DRAGGING
            for (weakRef in owner.playerHolderRefs) {
                val holder = weakRef.get()
                if (holder != null) {
                    owner.updatePlayerVisibility(holder, firstVisibleAdapterPosition, lastVisibleAdapterPosition, shouldAnimate)
                }
            }
            // Only the first attached child gets the parallax callback; an empty list has no
            // children and skips it.
            if (recyclerView.childCount > 0) {
                val firstVisibleItem = recyclerView.getChildAt(0)
                val firstViewHolder = recyclerView.getChildViewHolder(firstVisibleItem)
                if (firstViewHolder is ScrollAwareViewHolder) {
                    firstViewHolder.onScrolled(dx, dy)
                }
            }
        }
    }

    /**
     * Runs through runAsync for each ad item; any missing content field is passed to the ad
     * manager as an empty string.
     */
    class ImpressionTracker(private val vmi: TaboolaAdVmi) : Function0<Unit> {
        override fun invoke() {
            val tracker = App.provider.taboolaAdManager
            val impressionUrl = vmi.screenId
            val pageUrl = vmi.content.pageUrl ?: ""
            val pageType = vmi.content.pageType ?: ""
            val placementName = vmi.content.placementName ?: ""
            val placementMode = vmi.content.placementMode ?: ""
            tracker.preloadUnit(impressionUrl, pageUrl, pageType, placementName, placementMode)
        }
    }

    /**
     * Adapts the item factory to the function type SectionAdapter expects; a null result is passed
     * back to the adapter unchanged.
     */
    class ViewHolderFactory(private val factory: ItemViewHolderFactory) : Function2<ViewGroup, Int, RecyclerView.ViewHolder?> {
        override fun invoke(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            return factory.createViewHolder(parent, viewType)
        }
    }

    class LceStateBinder(private val lce: LceView) : Function1<LceState, Unit> {
        override fun invoke(state: LceState) {
            lce.setState(state)
        }
    }

    /**
     * Standalone stories inflate the layout with the toolbar. For a dark story the inflater is
     * rebuilt on a context wrapped in AppTheme_Dark, so the inflated views resolve their
     * attributes from that theme rather than from the host's theme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val actualLayout = if (getArgs().isStandalone) R.layout.fragment_story else R.layout.fragment_story_without_toolbar
        return if (isDarkTheme()) {
            val themedContext = ContextThemeWrapper(context, R.style.AppTheme_Dark)
            LayoutInflater.from(themedContext).inflate(actualLayout, container, false)
        } else {
            inflater.inflate(actualLayout, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoContainer = view.findViewById(R.id.story_videoContainer)
        rootLayout = view.findViewById(R.id.story_root)
        webView = view.findViewById(R.id.longForm_content_webView)

        // Assigned before any observer is registered, so the first loading state already has a
        // view to show.
        lceView = createLceView(view)

        // The root takes the window background of the theme this story is shown in
        val root = rootLayout!!
        // Reads windowBackground from the story's own theme, so a dark story shown inside a light
        // host still gets a dark background.
        val windowBackgroundAttrs = intArrayOf(android.R.attr.windowBackground)
        val themeRes = if (isDarkTheme()) R.style.AppTheme_Dark else R.style.AppTheme
        val styledAttributes = if (themeRes == 0) {
            view.context.theme.obtainStyledAttributes(windowBackgroundAttrs)
        } else {
            view.context.theme.obtainStyledAttributes(themeRes, windowBackgroundAttrs)
        }
        // getDrawableOrThrow throws if the theme has no drawable for the attribute; the TypedArray
        // is recycled as soon as the drawable is read.
        val windowBackground = styledAttributes.getDrawableOrThrow(0)
        styledAttributes.recycle()
        root.background = windowBackground

        if (hasToolbar()) {
            // Pads the root by the top window inset and consumes that inset, so child views do not
            // apply it again; for example a 24px status bar gives 24px top padding and the
            // children see a top inset of 0.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout!!) { _, insets ->
                rootLayout?.updatePadding(top = insets.systemWindowInsetTop)
                insets.inset(0, insets.systemWindowInsetTop, 0, 0)
            }
        } else {
            // Embedded stories leave the top inset to their host and clear any padding the layout
            // set.
            rootLayout?.updatePadding(top = 0)
        }

        val appInstance = App.provider
        // The fragment passes itself as the last argument, so video holders ask this fragment for
        // their players.
        ItemViewHolderFactory(
            appInstance.imageLoader,
            appInstance.relativeTimeFormatter,
            appInstance.adProvider,
            appInstance.taboolaAdManager,
            appInstance.analyticsTracker,
            appInstance.contentContainer.summaryRepository,
            this
        ).let { factory ->
            val adapterFactory = ViewHolderFactory(factory)
            // Tracks each created holder so lifecycle callbacks and scrolling can reach its player
            // or animation.
            val newAdapter = object : SectionAdapter(createViewHolder = adapterFactory) {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val viewHolder = super.onCreateViewHolder(parent, viewType)
                    // A holder that is both kinds is tracked only as a video holder.
                    if (viewHolder is VideoViewHolder) {
                        videoHolderRefs.add(WeakReference(viewHolder))
                    } else if (viewHolder is AnimatedViewHolder) {
                        animatedHolderRefs.add(WeakReference(viewHolder))
                    }
                    return viewHolder
                }

                // A video holder's player is stopped only when its video has left the item list,
                // and the holder is removed from the player registry; animated holders are reset
                // and forgotten.
                override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                    if (holder is VideoViewHolder) {
                        val videoId = holder.videoId
                        if (videoId != null) {
                            // For example, if the holder showed video "a" and the current items
                            // still contain a VideoVmi2 with dataId "a", the player keeps playing
                            // after recycling; otherwise it is paused and leaves full screen.
                            val hasMatchingItem = getItems().any { it is VideoVmi2 && it.dataId == videoId }
                            if (!hasMatchingItem) {
                                val player = holder.player
                                player?.pausePlayback()
                                player?.requestExitFullScreen()
                            }
                        }
                        // Removes the holder from playerHolderRefs only; its entry in
                        // videoHolderRefs stays until onDestroy.
                        unregisterHolder(holder)
                    } else if (holder is AnimatedViewHolder) {
                        holder.onRecycled()
                        try {
                            // Matches the referent by equality, so only the first reference to
                            // this holder is dropped.
                            val matchingRef = animatedHolderRefs.firstOrNull { it.get() == holder }
                            if (matchingRef != null) {
                                animatedHolderRefs.remove(matchingRef)
                            }
                        } catch (e: Exception) {
                            // A failure is reported only when crash reporting is enabled;
                            // otherwise it is ignored and recycling continues.
                            if (DebugFlags.isCrashReportingEnabled()) {
                                val message = "Couldn't clear reference of an animated holder: $holder"
                                if (message.isNotEmpty()) {
                                    Firebase.crashlytics.log(message)
                                }
                                Firebase.crashlytics.recordException(RuntimeException(message))
                            }
                        }
                    }
                    super.onViewRecycled(holder)
                }
            }

            view.findViewById<RecyclerView>(R.id.content_recyclerView)?.apply {
                // A pool size of zero keeps no video holders for reuse, so each new video row gets
                // a fresh holder from onCreateViewHolder.
                recycledViewPool.setMaxRecycledViews(R.id.viewType_video, 0)
                contentRecyclerView = this
                applyRecyclerStyle(this)
                // Clearing first leaves exactly one ScrollListener on this RecyclerView.
                clearOnScrollListeners()
                addOnScrollListener(ScrollListener(this, this@StoryFragment))
            }

            observe(viewModel.getItemsLiveData()) { feedItems ->
                // A single long-form item is shown in the web view instead of the list
                val isRawHtml = feedItems.size == 1 && feedItems[0] is RawHtmlVmi && (feedItems[0] as RawHtmlVmi).hasExternalContentUrl
                val longFormUrl = if (isRawHtml) (feedItems[0] as RawHtmlVmi).content.baseUrl else null
                if (longFormUrl != null) {
                    loadLongForm(longFormUrl)
                } else {
                    newAdapter.submitItems(feedItems)
                    // The adapter is attached on the first emission only; later emissions just
                    // submit new items to it.
                    if (contentRecyclerView?.adapter == null) {
                        contentRecyclerView?.adapter = newAdapter
                    }
                }
                // GONE (8) while the web view shows the story, VISIBLE (0) otherwise.
                contentRecyclerView?.visibility = if (isRawHtml) 8 else 0
                if (!isRawHtml) {
                    val itemCount = newAdapter.getItemCount()
                    contentRecyclerView?.let { recycler ->
                        val isFirst = recycler.adapter != null && recycler.firstVisibleItemPosition() == 0
                        val isLast = recycler.adapter != null && recycler.lastVisibleItemPosition() == itemCount - 1
                        // Runs after the pending layout. With 5 items and row 4 last visible, the
                        // list is scrolled to row 4 only if the last item is an InlineErrorVmi; a
                        // list that was at row 0 is kept at the top; with one item nothing moves.
                        recycler.post {
                            if (itemCount > 1) {
                                if (isFirst) {
                                    recycler.scrollToPosition(0)
                                } else if (isLast) {
                                    val lastItem = feedItems.lastOrNull()
                                    if (lastItem is InlineErrorVmi) {
                                        recycler.scrollToPosition(itemCount - 1)
                                    }
                                }
                            }
                        }
                    }
                    // Each emission preloads a unit for every ad item again, including ones
                    // already preloaded by earlier emissions.
                    for (item in feedItems) {
                        if (item is TaboolaAdVmi) {
                            runAsync(block = ImpressionTracker(item))
                        }
                    }
                }
            }
        }

        lceView?.let { lce ->
            lce.animationRes = R.raw.loading_story
            observe(viewModel.lceState, LceStateBinder(lce))
        }

        // Pull-to-refresh asks the view model to reload; what the spinner shows afterwards is left
        // to the view model's state.
        view.findViewById<SwipeRefreshLayout>(R.id.content_refreshContainer)?.let { container ->
            container.setOnRefreshListener {
                viewModel.refresh()
            }
        }

        // Share wiring happens only for standalone stories; the toolbar's visibility is set in
        // both cases.
        toolbar?.let { customToolbar ->
            if (hasToolbar()) {
                observe(viewModel.getShareVisibleLiveData(), ShareVisibilityBinder(customToolbar))
                customToolbar.setRightButtonClickListener(ShareClickHandler(this))
            }
            // The toolbar is hidden when the args say there is none.
            customToolbar.visibility = if (!hasToolbar()) View.GONE else View.VISIBLE
        }
    }

    fun isDarkTheme(): Boolean = getArgs().isDarkTheme

    private fun hasToolbar(): Boolean = getArgs().isStandalone

    fun getStoryId(): String = getArgs().storyId

    /**
     * The first call parses the argument bundle; it throws IllegalStateException if the fragment
     * has no arguments.
     */
    fun getArgs(): StoryFragmentArgs = navArgs.value

    /**
     * Inside a StoryGroupFragment the story is driven by the group's view model; otherwise,
     * including when there is no parent fragment, it stands alone with its own id.
     */
    fun createStorySource(): StorySource {
        val groupViewModel = (parentFragment as? StoryGroupFragment)?.viewModel
        return if (groupViewModel != null) GroupStorySource(groupViewModel) else SingleStorySource(getArgs().storyId)
    }

    private fun applyRecyclerStyle(recycler: RecyclerView) {
        FeedDecorations.addDecorations(recycler, false, false)
    }

    /**
     * Cancels the pending web error check, detaches players from video holders, resets animated
     * holders and releases every player before super, and nulls the view references only
     * afterwards so the release steps can still reach them. After this playersById is empty, so
     * onDestroy only sees players created later.
     */
    override fun onDestroyView() {
        cancelLoadJob()
        videoHolderRefs.mapNotNull { it.get() }.forEach { it.player = null }
        animatedHolderRefs.mapNotNull { it.get() }.forEach { it.onRecycled() }
        releasePlayers()
        playerHolderRefs.clear()
        super.onDestroyView()
        rootLayout = null
        videoContainer = null
        contentRecyclerView = null
        webView = null
    }

    /**
     * Releases any remaining players without the pause/stop/destroy sequence and reports that the
     * reader left this story id.
     */
    override fun onDestroy() {
        releasePlayers(true)
        playerHolderRefs.clear()
        videoHolderRefs.clear()
        App.provider.analyticsTracker.trackSectionLeft(getArgs().storyId)
        super.onDestroy()
    }

    /**
     * Pauses the players of live video holders, then tells every registered player that the
     * fragment paused.
     */
    override fun onPause() {
        viewModel.resetPendingArticleShown()
        super.onPause()
        for (weakRef in videoHolderRefs) {
            val holder = weakRef.get()
            holder?.player?.pausePlayback()
        }
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            player?.onFragmentPaused()
        }
        Tracker.userLeftView(getArgs().storyId)
    }

    /**
     * Realigns each live video holder's player with its row before telling players that the
     * fragment resumed.
     */
    override fun onResume() {
        super.onResume()
        for (weakRef in videoHolderRefs) {
            val holder = weakRef.get()
            holder?.let { refreshHolder(it) }
        }
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            player?.onFragmentResumed()
        }
    }

    /**
     * Status bar icon colour follows the story's own theme from the arguments, so a dark story
     * inside a light host gets light icons.
     */
    override fun onStart() {
        super.onStart()
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            player?.onFragmentStarted()
        }
        val activity = requireActivity()
        val context = requireContext()
        val themeRes = if (getArgs().isDarkTheme) R.style.AppTheme_Dark else R.style.AppTheme
        val lightBars = context.isLightStatusBar(themeRes)
        activity.setLightStatusBars(lightBars)
    }

    override fun onStop() {
        super.onStop()
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            player?.onFragmentStopped()
        }
    }

    /**
     * Logs the screen view, asks the view model to open the article once it is ready, and reports
     * the story to the audience tracker.
     */
    override fun setupContent() {
        val storyId = getArgs().storyId
        logScreenView(storyId)
        viewModel.openArticleWhenReady()
        val experienceApi = App.provider.nielsenTracker
        experienceApi.onStory(getArgs().storyId)
    }

    override fun onParentHolderRecycled(parentViewHolder: RecyclerView.ViewHolder) {
    }

    /**
     * Location selection is tracked only for standalone stories; a missing url is reported as "/".
     */
    override fun trackBackNavigation(backPressed: Boolean) {
        super.trackBackNavigation(backPressed)
        if (hasToolbar()) {
            viewModel.trackLocationSelection(getStoryId(), getArgs().url ?: "/", backPressed)
        }
    }

    /**
     * Embedded stories keep the host's window style.
     */
    override fun applyWindowStyle() {
        if (getArgs().isStandalone) {
            super.applyWindowStyle()
        }
    }

    override fun shouldUseMainActivity(): Boolean = false

    /**
     * Back leaves full screen for the first full-screen player found and is consumed; only when no
     * player is full screen does the base class handle it.
     */
    override fun onBackPressed(): Boolean {
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            if (player != null && player.isFullScreenActive) {
                player.requestExitFullScreen()
                return true
            }
        }
        return super.onBackPressed()
    }

    /**
     * Returns null while there is no video container, that is before onViewCreated or after
     * onDestroyView. Otherwise it registers the holder, then reuses the player already stored
     * under this id or adds a new one to the container.
     */
    override fun getOrCreatePlayer(viewHolder: PlayerHost, size: Point, id: String): Player? {
        return videoContainer?.let { container: FrameLayout ->
            val refsToRemove = playerHolderRefs.filter { it.get()?.videoId == id || it.get() == viewHolder }
            refsToRemove.forEach { playerHolderRefs.remove(it) }
            playerHolderRefs.add(WeakReference(viewHolder))
            // Height of the title or spacing view above the video for these holder types, used as
            // header spacing when a new player is built; null for other holders or if the view is
            // missing, and 0 if it has not been laid out.
            val titleHeight = when (viewHolder) {
                is LatestVideoViewHolder -> viewHolder.itemView.findViewById<View>(R.id.principle_video_title)?.height
                is SocialVideoViewHolder -> viewHolder.currentParentHolder?.itemView?.findViewById<View>(R.id.socialVideos_title)?.height
                is VideoTopperHolder -> viewHolder.itemView.findViewById<View>(R.id.topper_videoSpacing)?.height
                is LiveblogTopperViewHolder3 -> viewHolder.itemView.findViewById<View>(R.id.topper_videoSpacing)?.height
                else -> null
            }
            val existingPlayer = playersById[id]?.get()
            // A reused player is resized only when it does not clip its outline and both sizes are
            // positive; a 0×0 request keeps its previous layout.
            if (existingPlayer != null && !existingPlayer.shouldClipOutline() && size.x > 0 && size.y > 0) {
                existingPlayer.layoutParams = FrameLayout.LayoutParams(size.x, size.y, 49)
            }
            // A new player is sized as requested, stored under the id and subscribed to
            // full-screen events.
            val finalPlayer = existingPlayer ?: run {
                val newPlayer = Player(container.context, headerSpacing = titleHeight)
                container.addView(newPlayer, FrameLayout.LayoutParams(size.x, size.y, 49))
                playersById[id] = WeakReference(newPlayer)
                applyPlayerFullScreen(newPlayer)
                newPlayer
            }
            finalPlayer
        }
    }

    /**
     * Drops the holders showing this video, runs the player through pause, stop, view destroy and
     * destroy, removes it from the container and forgets the id. With a null id, holders whose
     * videoId is null or whose referent is gone are dropped too.
     */
    override fun releasePlayer(playerId: String?) {
        removePlayerHolders(playerId)
        val player = playersById[playerId]?.get()
        if (player != null) {
            player.onFragmentPaused()
            player.onFragmentStopped()
            player.onViewDestroyed()
            player.onFragmentDestroyed()
        }
        videoContainer?.let { container: FrameLayout ->
            for (child in container.children) {
                if (child == player) {
                    container.removeView(child)
                }
            }
        }
        playersById.remove(playerId)
    }

    /**
     * False once the player has been collected, even if its map entry is still present.
     */
    override fun hasPlayer(id: String): Boolean {
        return playersById[id]?.get() != null
    }

    /**
     * Does nothing without a list; otherwise positions the holder's player without animation.
     */
    override fun refreshHolder(holder: PlayerHost) {
        val recycler = contentRecyclerView ?: return
        updatePlayerVisibility(holder, recycler.firstVisibleItemPosition(), recycler.lastVisibleItemPosition())
    }

    override fun detach(viewHolder: PlayerHost) = unregisterHolder(viewHolder)

    /**
     * Removes only the first matching reference; getOrCreatePlayer keeps at most one per holder.
     */
    override fun unregisterHolder(viewHolder: PlayerHost) {
        val matchingRef = playerHolderRefs.firstOrNull { it.get() == viewHolder }
        if (matchingRef != null) {
            playerHolderRefs.remove(matchingRef)
        }
    }

    // Without a holder this also drops references whose holder is already gone
    private fun removePlayerHolders(playerId: String?, holder: PlayerHost? = null) {
        // Every holder whose videoId equals the id is dropped, whichever row it is in.
        val refsToRemove = playerHolderRefs.filter { it.get()?.videoId == playerId || it.get() == holder }
        for (ref in refsToRemove) {
            playerHolderRefs.remove(ref)
        }
    }

    override fun createLceView(view: View): LceView? {
        return view.findViewById(R.id.story_lce)
    }

    /**
     * Embedded stories get no toolbar, so the base class has none to set up.
     */
    override fun createToolbar(view: View): CustomToolbar? {
        return if (getArgs().isStandalone) {
            view.findViewById<CustomToolbar>(R.id.story_toolbar)
        } else {
            null
        }
    }

    /**
     * Pauses every other live player so only the one just started keeps playing.
     */
    override fun pauseOtherPlayers(playerId: String) {
        for ((id, weakRef) in playersById) {
            if (id != playerId) {
                val player = weakRef.get()
                player?.pausePlayback()
            }
        }
    }

    /**
     * The holder must also be a BaseViewHolder or the cast throws. The visible range is inclusive:
     * with rows 2 to 5 visible, a holder at 5 is moved into place and shown, while one at 6 is
     * hidden and paused unless its player is full screen.
     */
    fun updatePlayerVisibility(holder: PlayerHost, firstVisible: Int, lastVisible: Int, animate: Boolean = false) {
        val player = holder.player
        if (player != null) {
            val itemHolder = holder as BaseViewHolder<*, *>
            val position = itemHolder.absoluteAdapterPosition
            val visible = position in firstVisible..lastVisible
            if (visible) {
                // Vertical moves follow the main list and may animate; horizontal moves follow the
                // holder's own nested list and never animate.
                player.onMoveVertically(itemHolder.itemView, contentRecyclerView, animate)
                player.onMoveHorizontally(itemHolder.itemView, holder.recyclerView, false)
            } else if (!player.isFullScreenActive) {
                player.pausePlayback()
            }
            player.setVisible(visible)
        }
    }

    /**
     * Players without an event emitter never trigger the full-screen handling.
     */
    private fun applyPlayerFullScreen(player: Player) {
        val eventEmitter = player.eventEmitter
        if (eventEmitter != null) {
            eventEmitter.on("enterFullScreen") { onFullScreenChanged(true, player) }
            eventEmitter.on("exitFullScreen") { onFullScreenChanged(false, player) }
        }
    }

    /**
     * Entering full screen hides the toolbar and list, locks the group pager and removes every
     * other view from the video container. Leaving restores them and adds back the players of
     * registered holders; players with no registered holder are not added back.
     */
    private fun onFullScreenChanged(fullScreen: Boolean, player: Player) {
        toolbar?.setVisible(!fullScreen)
        contentRecyclerView?.setVisible(!fullScreen)
        (parentFragment as? StoryGroupFragment)?.setPagerEnabled(!fullScreen)
        if (fullScreen) {
            (activity as? MainActivity)?.enterFullScreen()
            videoContainer?.let { container ->
                for (child in container.children) {
                    if (child != player) {
                        videoContainer?.removeView(child)
                    }
                }
            }
        } else {
            (activity as? MainActivity)?.exitFullScreen()
            val players = playerHolderRefs.mapNotNull { it.get()?.player }
            for (otherPlayer in players.filter { it != player }) {
                videoContainer?.addView(otherPlayer)
            }
        }
    }

    // When true the players are only released, without pausing, stopping and destroying them first
    private fun releasePlayers(releaseOnly: Boolean = false) {
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            if (player != null) {
                if (!releaseOnly) {
                    player.onFragmentPaused()
                    player.onFragmentStopped()
                    player.onViewDestroyed()
                }
                player.onFragmentDestroyed()
            }
        }
        playersById.clear()
    }

    fun cancelLoadJob() {
        loadJob?.cancel()
    }

    // True when the previous call was less than the given number of milliseconds ago
    @Synchronized
    fun isThrottled(intervalMs: Int): Boolean {
        val last = lastThrottleTime
        val now = Date().time
        return if (last > 0L && now - last < intervalMs) {
            true
        } else {
            lastThrottleTime = now
            false
        }
    }

    /**
     * If the web view is visible (0), content is shown and the page is reloaded when both progress
     * is below 80 and height below 1000, e.g. progress 50 at height 600 reloads and progress 90
     * does not. Without a visible web view the error state is shown.
     */
    fun updateErrorState() {
        val localwebView = webView
        if (localwebView != null && localwebView.visibility == 0) {
            lceView?.setState(LceState.Content)
            if ((webView?.progress ?: 0) < 80 && (webView?.height ?: 0) < 1000) {
                localwebView.reload()
            }
        } else {
            lceView?.setState(LceState.Error())
        }
    }

    /**
     * Links within 1000 ms of the last accepted one are dropped. Links already on the primary
     * host, or containing "/api", are passed on unchanged; others have two alternative host names
     * replaced, case-sensitively, by the primary host.
     */
    fun handleLink(url: String) {
        if (isThrottled(1000)) {
            return
        }
        if (!url.contains("primary-site.example", false)) {
            val cleanedUrl = if (!url.contains("/api", false)) {
                url.replace("test-site.example", "primary-site.example", false).replace("legacy-site.example", "primary-site.example", false)
            } else {
                url
            }
            viewModel.onUrlClick(cleanedUrl)
        } else {
            viewModel.onUrlClick(url)
        }
    }

    /**
     * Invalidates every player, removes all list decorations from the highest index down so the
     * remaining indices stay valid, rebinds every row and adds the decorations again.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshContent() {
        for (weakRef in playersById.values) {
            val player = weakRef.get()
            player?.invalidate()
        }
        contentRecyclerView?.let { recycler ->
            if (recycler.itemDecorationCount > 0) {
                for (i in recycler.itemDecorationCount - 1 downTo 0) {
                    try {
                        recycler.removeItemDecorationAt(i)
                    } catch (e: Exception) {
                    }
                }
            }
            val adapter = recycler.adapter
            adapter?.notifyDataSetChanged()
            applyRecyclerStyle(recycler)
        }
    }

    fun onShareClicked() {
        viewModel.emitFallbackAction()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadLongForm(url: String) {
        val localwebView = webView
        if (localwebView != null) {
            localwebView.isVerticalScrollBarEnabled = true
            localwebView.settings.javaScriptEnabled = true
            localwebView.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
            localwebView.settings.domStorageEnabled = true
            localwebView.settings.databaseEnabled = true
            // Compatibility mode blocks active http content such as scripts inside https pages.
            localwebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            lceView?.setState(LceState.LoadingOther)
            localwebView.loadUrl(url)
            localwebView.webViewClient = object : WebViewClient() {
                // True only for http(s) URLs containing either deep-link flag, matched ignoring
                // case; the scheme check is case-sensitive.
                fun isDeepLink(linkUrl: String): Boolean {
                    val startsWithHttp = linkUrl.startsWith("http", false)
                    val containsDeeplink = linkUrl.contains("deeplink=true", true) || linkUrl.contains("externallink=true", true)
                    return startsWithHttp && containsDeeplink
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    loadJob?.cancel()
                    // Only show the error if the page still hasn't loaded after a short wait
                    loadJob = scope.launch {
                        delay(2000L)
                        if (isActive) {
                            // Switches to the main thread because the WebView and loading view
                            // must be touched there.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (localwebView.progress < 80) {
                                    lceView?.setState(LceState.Error())
                                }
                            }
                        }
                    }
                }

                // HTTP errors skip the wait: the pending check is cancelled and the error state
                // decided at once.
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    cancelLoadJob()
                    updateErrorState()
                }

                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    return if (isDeepLink(request?.url.toString())) {
                        null
                    } else {
                        super.shouldInterceptRequest(view, request)
                    }
                }

                // Always returns true, so the WebView never follows a link itself. Links with
                // deeplink=true go through handleLink; every other link is sent to the default
                // browser app, and if that fails the page is reloaded and the failure reported.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val linkUri = request?.url
                    if (linkUri != null) {
                        val uri = linkUri.toString()
                        if (uri.startsWith("http", false) && uri.contains("deeplink=true", true)) {
                            handleLink(uri)
                            return true
                        }
                        try {
                            val intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_BROWSER").apply {
                                setData(linkUri)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            localwebView.reload()
                            if (DebugFlags.isCrashReportingEnabled()) {
                                val message = "Error opening long form link $linkUri in browser"
                                if (message.isNotEmpty()) {
                                    Firebase.crashlytics.log(message)
                                }
                                Firebase.crashlytics.recordException(e)
                            }
                        }
                    }
                    return true
                }
            }
            localwebView.webChromeClient = object : WebChromeClient() {
                // Progress above 80, not 80 itself, counts as loaded: content is shown, the
                // pending error check is cancelled and the web view made visible.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    if (newProgress > 80) {
                        lceView?.setState(LceState.Content)
                        cancelLoadJob()
                        localwebView.visibility = 0
                    }
                }
            }
        }
    }
}
