package app.ui.items

import app.list.item.FeedItem
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import nz.co.obretor.news.R
import io.reactivex.rxjava3.functions.Consumer

data class LatestVideoSectionVmi(
    val title: String?,
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean
) : GroupItem {

    override val layoutResId: Int
        get() = R.id.viewType_latestVideo

    val videos = items.mapNotNull { it as? VideoVmi2 }
    var selected: VideoVmi2? = videos.getOrNull(0)
        private set
    var queue: MutableList<VideoVmi2> = videos.filterNot { it == selected }.toMutableList()
        private set

    /**
     * This is false for an empty items list or when no item is a VideoVmi2.
     */
    val hasVideos: Boolean = videos.isNotEmpty() && selected != null


    private val selectionSubject: BehaviorSubject<Pair<Boolean, VideoVmi2>> = BehaviorSubject.create()
    private var selectionSubscription: Disposable? = null
    private val queueSubject: BehaviorSubject<Pair<Int, List<VideoVmi2>>> = BehaviorSubject.create()
    private var queueSubscription: Disposable? = null

    var started = false

    init {
        // Every video's player callback auto-selects that video, so playback moves through the
        // list without user input.
        videos.forEach { it.playerCallback = { select(it, true) } }
        reset()
    }

    /**
     * Moves the chosen item out of the queue and pushes the previously selected one onto its end,
     * so selected plus queue always covers every video once. The removed index is sent to queue
     * subscribers only when the item was queued.
     */
    private fun select(item: VideoVmi2, auto: Boolean) {
        val position = queue.indexOf(item)
        queue.remove(item)
        selected?.takeIf { it != item }?.let { previous -> queue.add(previous) }
        selected = item
        selectionSubject.onNext(auto to item)
        if (position >= 0) queueSubject.onNext(position to queue)

        // Once every video has been started, a non-automatic selection clears the started flags
        if (videos.all { it.playStarted } && !auto) {
            videos.forEach { it.playStarted = false }
        }
    }


    fun reset() {
        videos.forEach { it.playStarted = false }

        selected = videos.getOrNull(0)
        queue = videos.filterNot { it == selected }.toMutableList()
        selected?.let { selectionSubject.onNext(false to it) }
        queueSubject.onNext(0 to queue)
    }

    /**
     * With an empty queue the current selection is re-selected manually. Otherwise the queue head
     * is taken, and it counts as automatic only if it has not started playing yet.
     */
    fun selectNext() {
        if (queue.size < 1) {
            val item = selected ?: videos.firstOrNull()
            item?.let { select(it, false) }
        } else {
            queue.getOrNull(0)?.let { select(it, !it.playStarted) }
        }
    }

    /**
     * The current selection is emitted before subscribing, so a new consumer receives it only if
     * the subject replays earlier values.
     */
    fun subscribeSelection(consumer: Consumer<Pair<Boolean, VideoVmi2>>) {
        selectionSubscription?.dispose()

        selected?.let {
            selectionSubject.onNext(false to it)
        }
        this.selectionSubscription = selectionSubject.subscribe(consumer)
    }

    fun subscribeQueue(consumer: Consumer<Pair<Int, List<VideoVmi2>>>) {
        queueSubscription?.dispose()

        queueSubscription = queueSubject.subscribe(consumer)


    }

    fun start() {
        started = true
        reset()
    }

}
