/*
 * Runs a section feed as a fragment. It inflates the layout, binds a RecyclerView to the view
 * model's items, and keeps inline video players aligned with the rows that own them; the players
 * sit in a separate FrameLayout laid over the list. Hosts register through getOrCreatePlayer and
 * are held weakly in holders, while players are held weakly in playersById, keyed by video id.
 * Each scroll passes every live host to updatePlayerPosition, which moves, shows or pauses its
 * player, and fragment lifecycle callbacks are forwarded to every live player. Full-screen events
 * from a player go through setFullScreen, which hides or shows the toolbar and list and then
 * repositions players through restorePlayer.
 */
package app.reporter

import android.annotation.SuppressLint
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.BaseViewHolder
import app.feed.decor.FeedDecorations
import app.feed.decor.ScrollListener
import app.feed.decor.ViewHolderFactory
import adapters.SectionAdapter as FeedAdapter
import app.list.item.FeedItem
import app.player.PlayerOwner
import app.ui.content.BaseNavigationFragment
import app.ui.items.InlineErrorVmi
import app.ui.items.LatestVideoSectionVmi
import app.ui.items.LatestVideoViewHolder
import app.ui.items.LiveblogTopperViewHolder3
import app.ui.items.PlayerHost
import app.ui.items.SocialVideoViewHolder
import app.ui.items.SocialVideosViewHolder
import app.ui.items.VideoTopperHolder
import app.ui.items.VideoViewHolder
import app.ui.util.firstVisibleItemPosition
import app.ui.util.lastVisibleItemPosition
import ui.view.children
import ui.view.showWithAnimation
import app.ui.view.toWeakReference
import util.DelayedRunner
import com.brightcove.player.event.EventType
import com.chartbeat.androidsdk.Tracker
import com.google.android.gms.common.util.DeviceProperties
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView
import nz.co.obretor.news.ui.common.components.SwipeRefreshLayout
import nz.co.obretor.news.ui.common.components.player.Player
import nz.co.obretor.news.ui.common.components.player.ResumablePlayer
import nz.co.obretor.news.ui.home.HomeFragment
import java.lang.ref.WeakReference

/**
 * Base fragment for a section feed; keeps the inline video players laid over the list in step with it.
 */
abstract class SectionController<VM : BaseSectionViewModel> : BaseNavigationFragment<VM>(), PlayerOwner {

    /**
     * Set only by setFullScreen; while it is true, shouldUseMainActivity returns false.
     */
    private var fullScreen = false
    /**
     * Supplies the layout inflated in onCreateView and the insets applied in onViewCreated.
     */
    abstract fun getLayoutConfig(): SectionBehaviour

    /**
     * Overlay that holds the player views. It is set in onViewCreated and cleared in
     * onDestroyView; after that, getOrCreatePlayer returns null and the release methods remove no
     * views.
     */
    private var videoContainer: FrameLayout? = null
    /**
     * Feed list found in onViewCreated; the methods that need it return early while it is null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Stored as the shared resumed key, reported with location changes and passed to the section
     * tracker on the first start.
     */
    abstract val pageId: String

    /**
     * A null key is reported as "/" by trackBackNavigation.
     */
    abstract fun getSectionKey(): String?

    abstract val isRestorable: Boolean

    /**
     * Passed to openSectionFromLink on later starts of a restorable section.
     */
    abstract val sectionName: String?

    private var firstResume = true

    /**
     * Registered player hosts, held weakly. getOrCreatePlayer removes entries matching the same
     * video id or the same host before adding one, so repeated calls do not stack duplicates.
     */
    private val holders = java.util.ArrayList<WeakReference<PlayerHost>>()
    /**
     * One player per video id, held weakly. An entry whose player was collected stays until
     * releasePlayer or releaseAllPlayers removes it, and hasPlayer still counts it.
     */
    private val playersById = HashMap<String, WeakReference<Player>>()
    /**
     * Latest-video section items seen in the feed; onRefresh calls reset on each one still alive.
     */
    private val sectionRefs = mutableListOf<WeakReference<LatestVideoSectionVmi>>()
    /**
     * Only restorable sections forward the activity-state sync to the base class.
     */
    override fun syncActivityState() {
        if (isRestorable) {
            super.syncActivityState()
        }
    }

    override fun shouldUseMainActivity(): Boolean
        = !fullScreen

    /**
     * Sections inside HomeFragment report nothing here. Others report pageId with the section key,
     * or with "/" when getSectionKey returns null.
     */
    override fun trackBackNavigation(tracked: Boolean) {
        super.trackBackNavigation(tracked)
        if (parentFragment is HomeFragment) {
            return
        }
        val pageId = pageId
        val sectionKey = getSectionKey()
        viewModel.trackLocationChange(pageId, sectionKey ?: "/", tracked)
    }

    abstract val isLatestSection: Boolean

    /**
     * Reloads this section's page; HomeFragment calls it on the section it shows.
     */
    abstract fun reloadPage()

    /**
     * By default a screen has an action bar exactly when a toolbar view was found.
     */
    open fun hasActionBar(): Boolean = toolbar != null

    /**
     * Shows the toolbar only on screens with an action bar; BaseNavigationFragment then makes a
     * visible toolbar the support action bar.
     */
    open fun configureActionBar() {
        toolbar?.visibility = if (hasActionBar()) View.VISIBLE else View.GONE
    }

    override fun setupContent() = configureActionBar()

    fun openUrl(url: String) = viewModel.openUrl(url)

    /**
     * Connects the player's full-screen events to setFullScreen. The EXIT_FULL_SCREEN request
     * shows the toolbar and list straight away, before the did-exit event repositions players.
     * When the emitter is null, nothing is bound; a player that is re-added in getOrCreatePlayer
     * gets its listeners bound again.
     */
    private fun bindPlayerListeners(player: Player) {
        player.eventEmitter?.let { emitter ->
            emitter.on(EventType.DID_ENTER_FULL_SCREEN) { setFullScreen(true, player) }
            emitter.on(EventType.DID_EXIT_FULL_SCREEN) { setFullScreen(false, player) }

            emitter.on(EventType.EXIT_FULL_SCREEN) {
                toolbar?.showWithAnimation(true)
                recyclerView?.showWithAnimation(true)
            }
        }
    }

    /**
     * Passes the outer list to each visible social-videos row. It returns early when either bound
     * is NO_POSITION, as happens with an empty list.
     */
    fun updateVisibleVideos() {
        val rv = recyclerView ?: return
        val firstVisible = rv.firstVisibleItemPosition()
        val lastVisible = rv.lastVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return
        }
        for (i in firstVisible..lastVisible) {
            val holder = rv.findViewHolderForAdapterPosition(i)
            (holder as? SocialVideosViewHolder)?.onParentScroll(rv)
        }
    }

    /**
     * Drops every entry whose host has this video id or is this exact host. When either argument
     * is null, entries whose reference was collected also match, because get() then yields null.
     */
    fun clearVideoHolderReference(videoId: String?, holder: PlayerHost? = null) {
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being filtered.
        val toRemove = holders.filter {
            it.get()?.videoId == videoId || it.get() == holder
        }
        toRemove.forEach { holders.remove(it) }
    }

    /**
     * Drops the host entries, then takes the player through the paused, stopped, view-destroyed
     * and destroyed steps in that order. Finally it removes the player's view from the overlay and
     * forgets the id.
     */
    override fun releasePlayer(videoId: String?) {
        clearVideoHolderReference(videoId)
        val existing = playersById[videoId]?.get()
        if (existing != null) {
            existing.onFragmentPaused()
            existing.onFragmentStopped()
            existing.onViewDestroyed()
            existing.onFragmentDestroyed()
        }
        // Only the view identical to the player is removed. If the player was already collected,
        // existing is null and no view matches.
        videoContainer?.let { container ->
            container.children.forEach { view ->
                if (view == existing) {
                    container.removeView(view)
                }
            }
        }
        playersById.remove(videoId)
    }

    /**
     * With destroy false, each live player first gets the paused, stopped and view-destroyed
     * steps; with destroy true, as onDestroy passes, it gets only the destroyed call. In both
     * cases the views leave the overlay and both collections are emptied.
     */
    fun releaseAllPlayers(destroy: Boolean) {
        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.let { player ->
                if (!destroy) {
                    player.onFragmentPaused()
                    player.onFragmentStopped()
                    player.onViewDestroyed()
                }
                player.onFragmentDestroyed()
                videoContainer?.let { container ->
                    container.children.forEach { view ->
                        if (view == player) {
                            container.removeView(view)
                        }
                    }
                }
            }
        }
        playersById.clear()
        holders.clear()
    }

    /**
     * Finds the header height for the host's type and registers the host. It then either resizes
     * or reattaches the existing player for this id, or creates a new player of the given size and
     * stores it. It returns null when the overlay or its context is gone, and in that case the
     * host is not registered.
     */
    override fun getOrCreatePlayer(viewHolder: PlayerHost, size: Point, id: String): Player? {
        // Height of the title or spacing view above the video. It is null for other host types or
        // when the view is missing.
        val topPadding = when (viewHolder) {
            is LatestVideoViewHolder -> viewHolder.itemView.findViewById<View>(R.id.principle_video_title)?.height
            is SocialVideoViewHolder -> viewHolder.currentParentHolder?.itemView?.findViewById<View>(R.id.socialVideos_title)?.height
            is VideoTopperHolder -> viewHolder.itemView.findViewById<View>(R.id.topper_videoSpacing)?.height
            is LiveblogTopperViewHolder3 -> viewHolder.itemView.findViewById<View>(R.id.topper_videoSpacing)?.height
            else -> null
        }

        val container = videoContainer ?: return null
        val context = container.context ?: return null
        val isSocialVideo = viewHolder is SocialVideoViewHolder

        // remove old
        holders.filter {
            it.get()?.videoId == id || it.get() == viewHolder
        }.forEach { holders.remove(it) }

        holders.add(viewHolder.toWeakReference())
        var player = playersById[id]?.get()
        // A player whose shouldClipOutline is true is returned unchanged, without any spacing or
        // size update.
        val instanceOfExisting = player?.shouldClipOutline() ?: false

        if (!instanceOfExisting) {
            player?.apply {
                // A zero or missing header height leaves the current headerSpacing as it is.
                if ((topPadding ?: 0) != 0) {
                    headerSpacing = topPadding
                }
                // Sizes with a zero or negative side leave the layout untouched; for example, (0,
                // 200) skips both the reattach and the resize.
                if (size.x > 0 && size.y > 0) {
                    // A player that is not in the overlay is first removed from any other parent,
                    // because a view can have only one parent. It is then added with the new size
                    // and its listeners are bound again.
                    if (container.indexOfChild(this) == -1) {
                        val parent = parent
                        if (parent is ViewGroup) {
                            parent.removeView(this)
                        }
                        container.addView(this, FrameLayout.LayoutParams(size.x, size.y, Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)))
                        bindPlayerListeners(this)
                    } else {
                        layoutParams = FrameLayout.LayoutParams(size.x, size.y, Gravity.TOP.or(Gravity.CENTER_HORIZONTAL))
                    }
                }
            }
        }

        // A social host gets a ResumablePlayer with the host's left spacing; every other host gets
        // a Player with zero left spacing. Unlike the reuse path, the new view is added with the
        // size exactly as given.
        if (player == null) {
            if (isSocialVideo) {
                player = ResumablePlayer(context, leftSpacing = (viewHolder as SocialVideoViewHolder).leftSpacing, headerSpacing = topPadding)
            } else {
                player = Player(context, headerSpacing = topPadding, leftSpacing = 0)
            }
            container.addView(player, FrameLayout.LayoutParams(size.x, size.y, Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)))
            // While attached, the overlay's child list keeps the player reachable; the map holds
            // it only weakly.
            playersById[id] = player.toWeakReference()
            bindPlayerListeners(player)
        }

        return player
    }

    /**
     * Pauses every known player except the one with this id.
     */
    override fun pauseOtherPlayers(playerId: String) {
        playersById.entries
                .filter { it.key != playerId }
                .forEach {
                    it.value.get()?.pausePlayback()
                }
    }

    /**
     * When an outer row is recycled, every live host nested in that row is repositioned through
     * refreshHolder.
     */
    override fun onParentHolderRecycled(parentViewHolder: RecyclerView.ViewHolder) {
        holders.forEach {
            val holder = it.get()
            if (holder != null && holder.parentHolder == parentViewHolder) {
                refreshHolder(holder)
            }
        }
    }

    /**
     * Repositions using the list's current visible range, with horizontal true and vertical false.
     */
    override fun refreshHolder(holder: PlayerHost) {
        val rv = this.recyclerView ?: return
        updatePlayerPosition(holder, rv.firstVisibleItemPosition(), rv.lastVisibleItemPosition(), horizontal = true)
    }

    /**
     * The first full-screen player found is asked to leave full screen, and the press counts as
     * handled. Otherwise the base class handles it.
     */
    override fun onBackPressed(): Boolean {
        for ((_, player) in playersById) {
            if (player.get()?.isFullScreenActive == true) {
                player.get()?.requestExitFullScreen()
                return true
            }
        }

        return super.onBackPressed()
    }

    /**
     * Checks only the key, so this is true even after the weak reference has been cleared.
     */
    override fun hasPlayer(id: String): Boolean = playersById.containsKey(id)

    /**
     * Forgets only the host; its player stays in playersById.
     */
    override fun detach(viewHolder: PlayerHost) {
        holders.removeAll { it.get() == viewHolder }
    }

    /**
     * Releases the player for the host's video id, then drops the host's own entry if one is still
     * left.
     */
    override fun unregisterHolder(viewHolder: PlayerHost) {
        val id = viewHolder.videoId
        if (id != null) {
            releasePlayer(id)
        }
        val holderRef = holders.find { it.get() == viewHolder }
        if (holderRef != null) {
            holders.remove(holderRef)
        }
    }

    /**
     * Removes decorations from the last index down, so the remaining indexes stay valid, and
     * ignores any failure. It then rebinds all rows and adds the standard decorations again.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearDecorations() {
        recyclerView?.apply {
            if (itemDecorationCount > 0) {
                for (i in (itemDecorationCount - 1) downTo 0) {
                    try {
                        removeItemDecorationAt(i)
                    } catch (e: Exception) {
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            configureRecycler(this)
        }
    }

    private fun configureRecycler(view: RecyclerView) {
        FeedDecorations.addDecorations(
                view,
                true,
                false
        )
    }

    /**
     * Hides the toolbar and list on entry and shows them on exit, and mirrors the state into the
     * flag and, when the parent is HomeFragment, into its search mode. On exit the player is
     * repositioned, on tablets after a 300 ms delay. Afterwards only this player stays visible
     * among the known players and the overlay children, in both directions.
     */
    fun setFullScreen(isFullScreen: Boolean, player: Player) {
        toolbar?.showWithAnimation(!isFullScreen)
        recyclerView?.showWithAnimation(!isFullScreen)
        fullScreen = isFullScreen

        if (parentFragment is HomeFragment) {
            (parentFragment as HomeFragment?)!!.setSearchMode(isFullScreen)
        }
        // On tablets the restore is delayed. A ResumablePlayer is also hidden and the decorations
        // are rebuilt before the delayed restore.
        val texturePlayer = DeviceProperties.isTablet(player.context)

        if (!isFullScreen) {
            // Records the playing state before repositioning, so the delayed block can decide
            // whether to resume.
            player.updateWasPlaying()

            if (texturePlayer) {
                if (player is ResumablePlayer) {
                    clearDecorations()
                    player.visibility = View.GONE
                    DelayedRunner.postDelayed(300) {
                        restorePlayer(player)
                        if (player.wasPlaying && !player.isDismissed) {
                            // Looks the player up again by its video id, so nothing is resumed if
                            // it was released during the 300 ms delay.
                            playersById[player.videoId]?.get()?.apply {
                                visibility = View.VISIBLE
                                resumeVideo()
                            }
                        }
                    }
                } else {
                    DelayedRunner.postDelayed(300) {
                        restorePlayer(player)
                    }
                }
            } else {
                restorePlayer(player)

                if (player is ResumablePlayer && player.isDismissed) {
                    player.visibility = View.GONE
                }
            }
        }

        // Collected players are skipped.
        val allPlayers = playersById
                .entries
                .mapNotNull { it.value.get() }

        allPlayers.forEach { pp ->
            pp.visibility = if (pp == player) View.VISIBLE else View.GONE
        }
        videoContainer?.children?.forEach { view ->
            view.visibility = if (view == player) View.VISIBLE else View.GONE
        }

        // On tablets, only players of the same kind as this one are kept; for example, a plain
        // Player going full screen releases every ResumablePlayer. The keys are copied into a list
        // first, because releasePlayer removes entries from the map.
        if (texturePlayer) {
            playersById
                    .filter { entry ->
                        entry.value.get() != player &&
                                ((player is ResumablePlayer && entry.value.get() !is ResumablePlayer) ||
                                        (player !is ResumablePlayer && entry.value.get() is ResumablePlayer)
                                        )
                    }
                    .map { it.key }
                    .toList()
                    .forEach { videoId ->
                        releasePlayer(videoId)
                    }
        }
    }

    /**
     * Pauses every live player; unlike onPause, it sends no lifecycle call.
     */
    fun stopAllPlayers() {
        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.pausePlayback()
        }
    }

    /**
     * Shows the target's player only when the row's adapter position lies in
     * firstVisible..lastVisible of a visible list. For hosts inside a horizontal list, the inner
     * item must also be within that list's visible range. A shown player follows the row; a hidden
     * one is paused unless it is full screen. For example, with the range 3..7, index 5 passes,
     * while index 8 or -1 hides and pauses the player.
     */
    fun updatePlayerPosition(target: PlayerHost, firstVisible: Int, lastVisible: Int, vertical: Boolean = false, horizontal: Boolean = false) {
        val rv = this.recyclerView
        // A social video uses its parent row's position. Any host type other than the first two
        // must be a LatestVideoViewHolder, or the cast throws.
        val idx = when (target) {
            is VideoViewHolder -> target.absoluteAdapterPosition
            is SocialVideoViewHolder -> target.currentParentHolder?.absoluteAdapterPosition ?: -1
            else -> (target as LatestVideoViewHolder).absoluteAdapterPosition
        }

        val player = target.player ?: return
        var adapterRule = (rv != null &&
                rv.visibility == View.VISIBLE &&
                idx != -1 &&
                idx in firstVisible..lastVisible
                )

        val horizontalRecycler = target.recyclerView
        val socialVideosHolder = target.viewHolder

        if (horizontalRecycler != null && socialVideosHolder != null) {
            adapterRule = adapterRule
                    && socialVideosHolder.absoluteAdapterPosition != -1
                    && horizontalRecycler.firstVisibleItemPosition() <= socialVideosHolder.absoluteAdapterPosition
                    && horizontalRecycler.lastVisibleItemPosition() >= socialVideosHolder.absoluteAdapterPosition
        } else if (target is SocialVideoViewHolder) {
            val videoId = player.videoId

            if (videoId != null) {
                playersById.remove(videoId)
            }

            adapterRule = false
        }

        val shouldShow = if (adapterRule) {
            // The player tracks the outer row's item view when the host has a parent holder, and
            // its own item view otherwise; in that second case the host must be a BaseViewHolder.
            val trueHolder = target.parentHolder?.itemView ?: (target as BaseViewHolder<*, *>).itemView
            player.onMoveVertically(trueHolder, rv, vertical)

            // on horizontal move (swipe in the related videos recycler)
            if (target is SocialVideoViewHolder) {
                player.onMoveHorizontally(target.itemView, horizontalRecycler, horizontal)

                // start playing the newly appearing social video (if there's no others playing)
                val playing = playersById.values.firstOrNull {
                    it.get()?.isPlaying == true
                }

                if (playing == null) {
                    val firstVisiblePos = (horizontalRecycler?.layoutManager as? LinearLayoutManager)
                            ?.findFirstCompletelyVisibleItemPosition()

                    // Stationary means the first fully visible inner item is NO_POSITION or this
                    // host's own position. Without a LinearLayoutManager it is never stationary.
                    val horizontallyStationary = if (firstVisiblePos == null) {
                        false
                    } else firstVisiblePos == RecyclerView.NO_POSITION || firstVisiblePos == target.absoluteAdapterPosition

                    if (horizontallyStationary) {
                        // Autostart also needs a vertical drag or the parent's auto-scroll. The
                        // player must be idle and visible enough, and must be a ResumablePlayer
                        // for which neither wasPaused nor isDismissed holds.
                        val autoscroll = vertical || target.currentParentHolder?.isAutoScroll ?: false
                        if (autoscroll) {
                            if (!player.isPlaying && player.isVisibleEnough) {
                                if (player is ResumablePlayer && !player.wasPaused && !player.isDismissed) {
                                    target.restartPlayer()
                                }
                            }
                        }
                    }
                }

                (player as? ResumablePlayer)?.isDismissed != true
            } else {
                true
            }
        } else {
            // An out-of-range player is paused unless it is in full screen.
            if (!player.isFullScreenActive) {
                player.pausePlayback()
            }

            false
        }

        // A player whose shouldClipOutline is true stays shown even when out of range, unless it
        // is a dismissed ResumablePlayer.
        val fixResumableBug = player.shouldClipOutline() && (player as? ResumablePlayer)?.isDismissed != true

        player.showWithAnimation(shouldShow || fixResumableBug)
    }

    /**
     * Repositions every host registered for this player's video id. Social hosts are moved with
     * both flags, then passed back to getOrCreatePlayer with their image size so the player is
     * reattached or resized. A dismissed ResumablePlayer also leaves full screen and is hidden,
     * and other hosts go through refreshHolder. Nothing happens without a list.
     */
    fun restorePlayer(player: Player) {
        // This local list shadows the field. Collected references become null entries, which the
        // loop below skips.
        val holders = holders.filter {
            it.get()?.videoId == player.videoId
        }.map {
            it.get()
        }
        recyclerView?.apply {
            holders.forEach {
                if (it is SocialVideoViewHolder) {
                    updatePlayerPosition(it, firstVisibleItemPosition(), lastVisibleItemPosition(), vertical = true, horizontal = true)
                    val media = it.imageSize
                    if (media != null) {
                        // An empty id is used when the host has none.
                        getOrCreatePlayer(it, media, it.videoId ?: "")
                    }
                    if (player is ResumablePlayer) {
                        if (player.isDismissed) {
                            if (player.isFullScreenActive) {
                                player.requestExitFullScreen()
                            }
                            player.setVisibility(View.GONE)
                        }
                    }
                } else if (it != null) {
                    refreshHolder(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null saved state means a fresh creation rather than a restore.
        firstResume = savedInstanceState == null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutConfig().layoutId, container, false)
    }

    override fun onDestroy() {
        releaseAllPlayers(true)
        holders.clear()
        super.onDestroy()
    }

    /**
     * Players get the view-destroyed call before the base teardown. Clearing the overlay makes
     * later getOrCreatePlayer calls return null.
     */
    override fun onDestroyView() {
        playersById.forEach { (_, player) ->
            player.get()?.onViewDestroyed()
        }
        super.onDestroyView()
        lceView = null
        videoContainer = null
    }

    override fun onPause() {
        super.onPause()

        // The shared key is cleared only if it still names this page, so a section resumed in
        // between keeps its own key.
        if (pageId == resumedKey) {
            resumedKey = null
        }

        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.apply {
                onFragmentPaused()
                pausePlayback()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Records this page as the resumed section in the companion's shared key.
        resumedKey = pageId
        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.onFragmentResumed()
        }
    }

    override fun onStart() {
        super.onStart()
        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.onFragmentStarted()
        }
        // On the first start of a restorable section, the page is reported to the section tracker;
        // later starts, and starts after a restore, reopen the section by name. Sections that are
        // not restorable do neither.
        if (isRestorable) {
            if (firstResume) {
                App.provider.nielsenTracker.onSection(pageId)
            } else {
                viewModel.openSectionFromLink(sectionName)
            }
            firstResume = false
        }
    }

    override fun onStop() {
        super.onStop()
        playersById.forEach { (_, playerRef) ->
            playerRef.get()?.onFragmentStopped()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views may be absent from the layout, in which case player and list work is skipped.
        videoContainer = view.findViewById(R.id.section_videoContainer)
        recyclerView = view.findViewById(R.id.content_recyclerView)

        getLayoutConfig().applyInsets(view)

        val provider = App.provider
        // The fragment itself is passed as the last argument.
        val viewHolderFactory = ViewHolderFactory(
                provider.imageLoader,
                provider.relativeTimeFormatter,
                provider.adProvider,
                provider.taboolaAdManager,
                provider.analyticsTracker,
                provider.contentContainer.summaryRepository,
                this
        )

        val createViewCallback: (ViewGroup, Int) -> RecyclerView.ViewHolder? = { parent: ViewGroup, viewType: Int ->
            viewHolderFactory.createViewHolder(parent, viewType)
        }

        // This name resolves to the inner SectionAdapter below, not to the imported FeedAdapter
        // alias.
        val viewModelAdapter = SectionAdapter(createViewCallback)

        recyclerView?.apply {
            configureRecycler(this)
            observeLiveData(viewModel.items) { vmis ->
                val oldItemCount = viewModelAdapter.itemCount
                val oldTopVmi = viewModelAdapter.getItems().firstOrNull()
                val oldTopViewType = oldTopVmi?.layoutResId
                // While no adapter is attached, both flags are false, so the first emission causes
                // no scroll.
                val isScrolledToTop = adapter != null && firstVisibleItemPosition() == 0
                val isScrolledToBottom = adapter != null && lastVisibleItemPosition() == oldItemCount - 1
                viewModelAdapter.submitItems(vmis)

                val allSectionRefs = viewModelAdapter.getItems().mapNotNull {
                    it as? LatestVideoSectionVmi
                }

                allSectionRefs.forEach { section ->
                    if (!sectionRefs.contains(section.toWeakReference())) {
                        sectionRefs.add(section.toWeakReference())
                    }
                }

                // Posted so the adjustment runs after the new items are laid out.
                post {
                    scrollAfterUpdate(
                            oldItemCount,
                            vmis,
                            isScrolledToTop,
                            oldTopViewType,
                            this@apply,
                            isScrolledToBottom
                    )
                }

                // The adapter is attached on the first emission, after its items have been
                // submitted.
                if (adapter == null) {
                    adapter = viewModelAdapter
                }
            }

            observeEvent(viewModel.eventData) {
                // Each event scrolls the list back to the top after a post.
                post { scrollToTop(this@apply) }
            }

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE

                // Every state change is reported as user interaction; scroll depth is reported
                // with the last visible position once scrolling becomes idle.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    Tracker.userInteracted()
                    scrollState = newState // store for later
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastVisible = this@apply.lastVisibleItemPosition()
                        viewModel.trackScrollDepth(lastVisible)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val firstVisible = this@apply.firstVisibleItemPosition()
                    val lastVisible = this@apply.lastVisibleItemPosition()
                    // Vertical is true only while the user drags, not during a fling or when idle.
                    val vertical = scrollState.let {
                        it == RecyclerView.SCROLL_STATE_DRAGGING
                    }

                    // Every live host is repositioned on each scroll; an exception ends the loop
                    // silently.
                    try {
                        holders.forEach {
                            it.get()?.let { target ->
                                updatePlayerPosition(target, firstVisible, lastVisible, vertical = vertical)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    updateVisibleVideos()
                    // Lets the view model fetch more items based on the last visible position.
                    viewModel.loadMoreIfNearEnd(lastVisible)
                }
            })
        }

        createLceView(view)?.apply {
            animationRes = (
                    if (isLatestSection) R.raw.loading_latest else R.raw.loading_section
            )
            observeLiveData(viewModel.lceState) {
                setState(it)
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.content_refreshContainer)?.setOnRefreshListener {
            onRefresh(viewModelAdapter)
        }
    }

    /**
     * Asks the view model to refresh, resets each live latest-video section, and rebinds all rows.
     */
    private fun onRefresh(viewModelAdapter: SectionAdapter) {
        viewModel.refresh()
        sectionRefs.forEach { ref ->
            ref.get()?.reset()
        }
        viewModelAdapter.notifyDataSetChanged()
    }

    override fun createLceView(view: View): LceView? = view.findViewById(R.id.section_lce)

    /**
     * Any exception while finding the toolbar gives null, leaving the screen without a toolbar.
     */
    override fun createToolbar(view: View): CustomToolbar? = try {
        view.findViewById(R.id.section_toolbar)
    } catch (e: Exception) {
        null
    }

    private fun scrollAfterUpdate(
            oldItemCount: Int,
            viewModelItems: List<FeedItem>,
            isScrolledToTop: Boolean,
            oldTopViewType: Int?,
            view: RecyclerView,
            isScrolledToBottom: Boolean
    ) {
        // Acts only when the old list had more than one item and the size changed. At the top, a
        // new top item with a different layout scrolls to 0; for example, 10 items becoming 15
        // with a new header jumps to the start. At the bottom, a trailing inline error keeps the
        // old last item in view.
        if (oldItemCount > 1 &&
                viewModelItems.size != oldItemCount) {
            if (isScrolledToTop) {

                // if new top item is different than old top item
                if (viewModelItems.firstOrNull()?.layoutResId != oldTopViewType) {
                    view.scrollToPosition(0)
                    view.invalidateItemDecorations()
                    return
                }
            }

            if (isScrolledToBottom) {
                if (viewModelItems.lastOrNull() is InlineErrorVmi) {
                    view.scrollToPosition(oldItemCount - 1)
                }
            }
        }

        view.invalidateItemDecorations()
    }

    inner class SectionAdapter(factory: (ViewGroup, Int) -> RecyclerView.ViewHolder?) : FeedAdapter(
            createViewHolder = factory
    ) {
        /**
         * A recycled video holder releases its player and registration; other ScrollListener
         * holders get onRecycled.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is VideoViewHolder) {
                val playerHolder = holder as PlayerHost
                unregisterHolder(playerHolder)
            } else if (holder is ScrollListener) {
                (holder as ScrollListener).onRecycled()
            }
            super.onViewRecycled(holder)
        }
    }

    companion object {

        private fun scrollToTop(view: RecyclerView) {
            view.scrollToPosition(0)
        }

        /**
         * Static, so it is shared by every section instance; onResume sets it and onPause clears
         * it.
         */
        private var resumedKey: String? = null

        fun getResumedKey(): String? {
            return resumedKey
        }
    }
}
