/*
 * Keeps the latest news summary in a BehaviorSubject and derives sections, shortcuts, breaking
 * news, live schedules, popup messages and notification topics from it as Rx streams.
 * observeSummary is the only method that fetches from NewsSource. Each fetch sets the analytics
 * environment, may subscribe to a default push topic on first run, and pushes the result into
 * summarySubject, which the derived streams read. Flags, carousel and gallery positions and topic
 * choices go through PrefStore, while dismissed breaking news and live streams go through
 * DismissedNewsStore. A new push token sets a resubscribe flag, which resubscribeTopicsIfNeeded
 * clears once topics are cached.
 */
package app.content

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import app.ads.RelativeTimeFormatter
import app.tasks2.Option
import io.reactivex.BackpressureStrategy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.max
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.model.NotificationTopic
import nz.co.obretor.news.data.model.PopupMessage
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.data.model.UpdateInfo
import nz.co.obretor.news.data.service.notification.FirebasePushService
import nz.co.obretor.news.data.source.http.dto.SummaryResponse
import nz.co.obretor.news.data.source.http.news.NewsSource
import nz.co.obretor.news.data.source.http.notifications.NotificationsSource
import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource
import nz.co.obretor.news.data.source.persistence.DismissedNewsStore
import nz.co.obretor.news.data.source.persistence.PrefStore
import org.threeten.bp.ZonedDateTime

class SummaryRepository(
    private val newsSource: NewsSource,
    private val notificationsSource: NotificationsSource,
    private val remoteConfigSource: FirebaseRemoteConfigSource,
    private val dismissedStore: DismissedNewsStore,
    private val prefStore: PrefStore,
    private val timeProvider: RelativeTimeFormatter
) {

    /**
     * Holds the most recent summary and replays it to new subscribers; hasValue() tells whether
     * any fetch has finished on this instance.
     */
    private val summarySubject = BehaviorSubject.create<SummaryResponse>()
    /**
     * Current section id; observeShortcuts seeds it with the first shortcut's id while it has no
     * value.
     */
    private val sectionIdSubject = BehaviorSubject.create<String>()
    /**
     * Id of a popup message being handled; observePopupMessages excludes it and enablePreference
     * falls back to it.
     */
    private var pendingMessageId: String? = null

    fun hasCachedSummary(): Boolean {
        return summarySubject.hasValue()
    }

    fun hasPromptedForNotifications(): Boolean {
        return prefStore.hasPromptedForNotifications
    }

    fun hasInteractedThisSession(): Boolean = interactedThisSession

    /**
     * Kept in memory only, so unlike the PrefStore-backed flags it starts false for each new
     * repository instance.
     */
    private var interactedThisSession = false

    fun hasConfirmedNotifications(): Boolean {
        return prefStore.hasConfirmedNotifications
    }

    fun hasShownNotificationOnboarding(): Boolean {
        return prefStore.hasShownNotificationOnboarding
    }

    /**
     * A null id maps to the empty-string key, and getOrPut inserts 0 for an unseen id, so the
     * first read of carousel "a" stores and returns 0.
     */
    fun getCarouselStoryIndex(carouselId: String?): Int {
        val storeIndex = prefStore.carouselStoryIndexes
        var checkId = carouselId
        if (checkId == null) {
            checkId = ""
        }

        return storeIndex.getOrPut(checkId) { 0 }
    }

    /**
     * Same keying as carousels: null becomes "", and an unseen gallery id gets 0 inserted into the
     * map and returned.
     */
    fun getGalleryImageIndex(galleryId: String?): Int {
        val storeIndex = prefStore.galleryImageIndexes
        var checkId = galleryId
        if (checkId == null) {
            checkId = ""
        }

        return storeIndex.getOrPut(checkId) { 0 }
    }

    fun getRecommendedVersionSeenOn(): ZonedDateTime? {
        return prefStore.recommendedVersionSeenOn
    }

    /**
     * Uses the cached summary when there is one; with nothing cached, observeSummary falls back to
     * a network fetch. A missing id or a non-Section match yields Option.some(null), so callers
     * read value rather than test for none.
     */
    fun getSectionById(sectionId: String?): Single<Option<SectionInfo.Section?>> {
        return observeSectionsAndShortcuts(fromCacheOnly = true, fromNetwork = false).firstOrError().map {
            Option.some(it.first.find { info ->
                (info as? SectionInfo.Section)?.id == sectionId
            } as? SectionInfo.Section)
        }
    }

    fun getSectionIdSubject(): BehaviorSubject<String> = sectionIdSubject

    /**
     * Gives an empty title when no matching section exists.
     */
    fun getSectionTitle(sectionId: String): Single<String> {
        return getSectionById(sectionId).map {
            it.value?.title ?: ""
        }
    }

    /**
     * Last non-empty shortcut list, reused when a later summary has no usable shortcuts or the
     * stream errors.
     */
    private var topSections: List<SectionInfo.Section>? = null

    fun observeShortcuts(): Observable<List<SectionInfo.Section>> {
        return summarySubject.map {
            val currentShortcuts = it.shortcuts
            if (currentShortcuts != null && currentShortcuts.isNotEmpty()) {
                // filter out invalid sections
                val validSections = currentShortcuts.filter { section ->
                    !section.title.isNullOrEmpty() && !section.id.isNullOrEmpty()
                }
                // Keeps at most five valid shortcuts; seven valid entries yield the first five.
                val sections = validSections.take(5)

                // don't save empty shortcuts
                if (sections.isNotEmpty()) {
                    topSections = sections
                }

                // set first section if home subject has no value
                if (!sectionIdSubject.hasValue()) {
                    // Runs inside map, so it fires on each summary until the subject gets its
                    // first value.
                    sectionIdSubject.onNext(sections.firstOrNull()?.id)
                }

                return@map sections
            }

            // A summary with null or empty shortcuts falls back to the saved list instead of
            // clearing it.
            topSections ?: listOf()

        }.onErrorReturn {
            topSections ?: listOf()
        }.distinctUntilChanged()
    }

    fun observeUpdateInfo(): Single<UpdateInfo> {
        return remoteConfigSource.getUpdateInfo()
    }

    /**
     * Checks the raw shortcut list, so a list holding only untitled or id-less entries still
     * counts.
     */
    fun hasShortcuts(): Boolean {
        return !summarySubject.value?.shortcuts.isNullOrEmpty()
    }

    fun isPendingMessage(messageId: String): Boolean {
        return pendingMessageId != null && pendingMessageId == messageId
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        val pushEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()

        // From API 26, notifications can also be blocked per channel.
        val systemEnabled = if (Build.VERSION.SDK_INT >= 26) {
            // check the default notification channel
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            val channels = manager?.notificationChannels ?: listOf()
            val channel = channels.firstOrNull {
                // If no channel matches the default channel's localized name, only the app-level
                // setting decides.
                it.name == context.getString(R.string.default_channel_name)
            } ?: return pushEnabled

            // IMPORTANCE_NONE means the channel is blocked even though app notifications are on.
            pushEnabled && channel.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            pushEnabled
        }

        return systemEnabled
    }

    fun hasNotificationTopics(): Boolean {
        return !summarySubject.value?.notificationTopics.isNullOrEmpty()
    }

    fun observeIsHomeSection(sectionId: String): Single<Boolean> {
        return getSectionById(sectionId).map {
            it.value?.isHome == true
        }
    }

    fun observeIsLatestSection(sectionId: String): Single<Boolean> {
        return getSectionById(sectionId).map {
            it.value?.isLatest == true
        }
    }

    fun hasInitialNotificationSetup(): Boolean {
        return prefStore.hasInitialNotificationSetup
    }

    fun hasTopicPreference(topic: String): Boolean {
        // Topic choices are flag preferences keyed "topic_" plus the topic, the same key that
        // subscribeToTopic adds and unsubscribeFromTopic removes.
        return prefStore.hasPreference("topic_$topic")
    }

    fun hasInteractedWithSettings(): Boolean {
        return prefStore.hasInteractedWithSettings
    }

    /**
     * switchMap drops the dismissal query of the previous summary, so an older breaking item's
     * result cannot be emitted after a newer summary arrives.
     */
    fun observeBreakingNews(breakingOnly: Boolean = true): Observable<Option<BreakingNews?>> {
        return observeSummary(fromCacheOnly = true, fromNetwork = true).switchMap {
            val breakingNews = Option.some<BreakingNews?>(it.breakingNews)
            if (breakingOnly && breakingNews.isSome()) {
                // The dismissed-store stream is bridged into an Observable with LATEST
                // backpressure, and each of its emissions maps to the item or to Option.none().
                Observable.fromPublisher(dismissedStore.isBreakingNewsDismissed(breakingNews.value!!).toFlowable(BackpressureStrategy.LATEST)).map { dismissed ->
                    if (!dismissed) {
                        breakingNews
                    }
                    else {
                        Option.none()
                    }
                }
            }
            else {
                Observable.just(breakingNews)
            }
        }.distinctUntilChanged()
    }

    /**
     * Emits the schedule list and emits it again just after the next event starts or the current
     * one ends, so the time filter below is re-run without new data.
     */
    fun observeLiveSchedules(filterOutdated: Boolean = true, respectDismissed: Boolean = true, isFirstCall: Boolean = true): Observable<List<LiveSchedule>> {
        return observeSummary(fromCacheOnly = true, fromNetwork = true).map {
            it.liveSchedule ?: listOf()
        }.distinctUntilChanged()
            .switchMap { liveSchedule ->
                val time = timeProvider.now()
                var nextEvent: LiveSchedule? = null

                // find the next upcoming or currently playing event (if needed)
                if (isFirstCall) {
                    // Sorted earliest start first. compareValues puts a null start before any date,
                    // and the loop below skips events without a start.
                    val sortedEvents = liveSchedule.sortedWith(Comparator { lhs: LiveSchedule, rhs: LiveSchedule -> compareValues(lhs.start, rhs.start) })
                    for (schedule in sortedEvents) {
                        val start = schedule.start
                        val end = schedule.end

                        // get the first item to start after now, or is still playing now
                        if (start != null && (start > time || (end != null && (start <= time && end > time)))) {
                            nextEvent = schedule
                            break
                        }
                    }
                }

                if (nextEvent != null) {
                    // wait until nextStart, then call again
                    val nextTime = if (nextEvent.start!! < time) nextEvent.end!! else nextEvent.start!!

                    // it's possible that nextStart has just passed
                    val nextDelay = max(0L, (nextTime.toEpochSecond()) - time.toEpochSecond())

                    // recalculate after delay has passed
                    Observable.concat(Observable.just(liveSchedule),
                        Observable.timer(nextDelay+1, TimeUnit.SECONDS).switchMap {
                            // The recursive call resubscribes to observeSummary, which replays the
                            // cached summary, and the outer switchMap cancels this timer if the
                            // schedule list changes first.
                            observeLiveSchedules(filterOutdated, respectDismissed, isFirstCall)
                        }
                    )
                }
                else {
                    Observable.just(liveSchedule)
                }
            }.map {
                if (filterOutdated) {
                    // filter out dates out of range
                    val now = timeProvider.now()
                    // Keeps only events live at this moment, with both bounds inclusive; events
                    // lacking a start or end are dropped.
                    it.filter { schedule ->
                        schedule.start != null && schedule.end != null &&
                                now >= schedule.start!! && now <= schedule.end!!
                    }
                }
                else {
                    it
                }
            }.switchMap {
                if (respectDismissed) {
                    // Dismissed live streams are removed by the store, again bridged with LATEST
                    // backpressure and replaced on each new list.
                    Observable.fromPublisher(dismissedStore.filterLiveStreamSchedule(it).toFlowable(BackpressureStrategy.LATEST))
                }
                else {
                    Observable.just(it)
                }
            }
    }

    /**
     * Reads summarySubject directly, so nothing is emitted until a fetch fills it, and the date
     * window is checked only when a summary is emitted.
     */
    fun observePopupMessages(): Observable<List<PopupMessage>> {
        return summarySubject.map {
            val messages = it.popupMessages

            // A message counts as seen once its id is stored as a flag preference, as
            // enablePreference does.
            messages?.filter { message ->
                val id = message.messageId

                // has id, and never been seen before
                id != null && id.isNotBlank() &&
                        !prefStore.hasPreference(id) &&
                        // startDate is not present, or before now
                        (message.startDateTime == null || message.startDateTime.isBefore(ZonedDateTime.now())) &&
                        // endDate is not present, or after now
                        (message.endDateTime == null || message.endDateTime.isAfter(ZonedDateTime.now())) &&
                        id != pendingMessageId
            } ?: emptyList()
        }
    }

    fun observeNotificationTopics(): Observable<List<NotificationTopic>> {
        // Taken once at call time: if topics are cached, the stream emits that list and completes
        // without following later summaries; otherwise it follows the summary stream.
        val currentTopics = summarySubject.value?.notificationTopics

        val observable = if (currentTopics != null && currentTopics.isNotEmpty()) {
            Observable.just(currentTopics)
        } else {
            observeSummary(fromCacheOnly = true, fromNetwork = true).map {
                it.notificationTopics ?: listOf()
            }
        }

        return observable.distinctUntilChanged()
    }

    /**
     * Shortcuts pass through unfiltered here, with null turned into an empty list.
     */
    fun observeSectionsAndShortcuts(fromCacheOnly: Boolean = true, fromNetwork: Boolean = true): Observable<Pair<List<SectionInfo>, List<SectionInfo.Section>>> {
        return observeSummary(fromCacheOnly, fromNetwork).map {
            Pair(
                it.sections,
                it.shortcuts ?: listOf()
            )
        }
    }

    fun observeSections(): Observable<List<SectionInfo>> {
        return summarySubject.map {
            it.sections
        }
    }

    /**
     * With fromCacheOnly and fromNetwork both true, emits the cached value then fetches; with
     * fromCacheOnly alone, emits the cache, or fetches if nothing is cached; with fromCacheOnly
     * false, always fetches and fromNetwork is not read.
     */
    fun observeSummary(fromCacheOnly: Boolean = true, fromNetwork: Boolean = true): Observable<SummaryResponse> {
        var hasCached: Boolean
        // The fetch maps to summarySubject itself, so subscribers keep getting summaries pushed by
        // later fetches and the stream does not complete with the request.
        val observable = newsSource.getSummary().flatMapObservable {
            // try and get env config
            val homeSection = it.sections.filterIsInstance<SectionInfo.Section>().firstOrNull()
            val env = homeSection?.additional?.analyticsConfig?.baseProperties?.get("environment")
            AnalyticsTracker.setEnvironment(env)

            // perform initial subscription
            if (!hasInitialNotificationSetup()
                && !hasShownNotificationOnboarding()
                && !hasInteractedWithSettings()
                && !it.notificationTopics.isNullOrEmpty()) {

                // Set before subscribing so later fetches skip this block.
                setInitialNotificationSetup(true)

                // get the default notification
                val masterTopic = it.notificationTopics!!.firstOrNull {
                    // The default is a master topic with no group; with none found, "all-stories"
                    // is used.
                    it.isMaster == true && it.group == null
                }
                val defaultTopic = masterTopic?.topic ?: "all-stories"
                subscribeToTopic(defaultTopic)
            }

            // emit to subscribers
            summarySubject.onNext(it)
            // onNext runs first, so the returned subject immediately replays this summary to the
            // subscriber.
            summarySubject
        }

        val output =  if (fromCacheOnly) {
            hasCached = summarySubject.hasValue()

            // cached value first, then network
            if (fromNetwork && hasCached) {
                // take(1) emits the cached value and completes, and concat then subscribes to the
                // fetch.
                Observable.concat(summarySubject.take(1), observable)
            }
            // cached value only, or network when nothing is cached
            else {
                if (hasCached) summarySubject else observable
            }
        } else {
            observable
        }

        // Drops a fetched summary equal to the one just emitted, such as the replayed cache.
        return output.distinctUntilChanged()
    }

    fun setPendingMessageId(messageId: String?) {
        pendingMessageId = messageId
    }

    /**
     * A blank token returns early, leaving the resubscribe flag and the stored token time
     * untouched.
     */
    fun uploadPushToken(token: String) {
        // is a valid fcm token
        if (token.isBlank()) {
            return
        }

        // topics must be resubscribed for the new token
        prefStore.needsResubscribingToAllTopics = true

        // The flag is set before the request, so after a failed post it stays pending. The header
        // is refreshed before the token is posted; failures leave updatedTokenOn unchanged, so
        // isTokenRefreshDue keeps reporting true.
        remoteConfigSource.refreshNotificationHeader().flatMap {
            notificationsSource.postToken(token)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
            if (response.isSuccessful) {
                prefStore.updatedTokenOn = timeProvider.now()

                // once successful, resubscribe if needed
                resubscribeTopicsIfNeeded()
            }
        }, {
            // errors are ignored
        })
    }

    fun isTokenRefreshDue(): Boolean {
        // 86400 seconds is one day. A token updated 25 hours ago gives 90000 > 86400, so it is
        // due; a token never updated is always due.
        return (prefStore.updatedTokenOn == null || timeProvider.now().toEpochSecond() - (prefStore.updatedTokenOn?.toEpochSecond() ?: 0L) > 86400)
    }

    fun clearPendingMessageId() {
        pendingMessageId = null
    }

    /**
     * The flag is cleared only when topics are cached; with no cached summary it stays set until a
     * later call.
     */
    fun resubscribeTopicsIfNeeded() {

        // perform resubscribe (token has changed, or a resubscribe was requested)
        if (prefStore.needsResubscribingToAllTopics) {
            val currentTopics = summarySubject.value?.notificationTopics

            // resubscribe all topics that are enabled for user
            val didSubscribeAny = if (currentTopics != null && currentTopics.isNotEmpty()) {
                var hasSubs = false
                currentTopics.forEach {
                    // Only topics with a stored "topic_" preference are subscribed again.
                    if (!it.topic.isNullOrEmpty() && hasTopicPreference(it.topic!!)) {
                        subscribeToTopic(it.topic!!)
                        hasSubs = true
                    }
                }

                prefStore.needsResubscribingToAllTopics = false
                hasSubs
            }
            else {
                false
            }

            // resetPushSubscription runs only when at least one topic was resubscribed.
            if (didSubscribeAny) {
                resetPushSubscription()
            }
        }
    }

    fun setCarouselStoryIndex(index: Int, carouselId: String?) {
        var checkId = carouselId
        if (checkId == null) {
            checkId = ""
        }
        // Null is stored under "", matching the key getCarouselStoryIndex reads.
        prefStore.carouselStoryIndexes[checkId] = index
    }

    fun setGalleryImageIndex(index: Int, galleryId: String?) {
        var checkId = galleryId
        if (checkId == null) {
            checkId = ""
        }
        prefStore.galleryImageIndexes[checkId] = index
    }

    fun setConfirmedNotifications(confirmed: Boolean) {
        prefStore.hasConfirmedNotifications = confirmed
    }

    fun setInitialNotificationSetup(setup: Boolean) {
        prefStore.hasInitialNotificationSetup = setup
    }

    fun setInteractedWithSettings(interacted: Boolean) {
        prefStore.hasInteractedWithSettings = interacted
    }

    fun setPromptedForNotifications(prompted: Boolean) {
        prefStore.hasPromptedForNotifications = prompted
    }

    fun setInteractedThisSession(interacted: Boolean) {
        interactedThisSession = interacted
    }

    fun clearGalleryImageIndexes() {
        prefStore.galleryImageIndexes.clear()
    }

    fun setShownNotificationOnboarding(shown: Boolean) {
        prefStore.hasShownNotificationOnboarding = shown
    }

    fun discardOldNews(): Completable {
        // Bridges the store's cleanup to a Completable.
        return Completable.fromPublisher(dismissedStore.discardOldData().toFlowable<Unit>())
    }

    fun setRecommendedVersionSeenOn(date: ZonedDateTime?) {
        prefStore.recommendedVersionSeenOn = date
    }

    private var shouldRefresh: Boolean = false

    fun dismissBreakingNews(breakingNews: BreakingNews): Completable {
        return Completable.fromPublisher(dismissedStore.recordBreakingNewsDismissed(breakingNews).toFlowable<Unit>())
    }

    fun getSkippedNotificationOn(): ZonedDateTime? = prefStore.skippedNotificationOn

    fun setSkippedNotificationOn(date: ZonedDateTime?) {
        prefStore.skippedNotificationOn = date
    }

    fun dismissLiveStream(liveStream: LiveSchedule): Completable {
        return Completable.fromPublisher(dismissedStore.recordLiveStreamDismissed(liveStream).toFlowable<Unit>())
    }

    fun setShouldRefresh(refresh: Boolean) {
        shouldRefresh = refresh
    }

    /**
     * Fetches the summary again from the network; observers of the summary receive the new one.
     */
    fun refresh() {
        // fromCacheOnly false forces a fetch; take(1) ends this subscription after the new
        // summary, which other observers receive through summarySubject. Errors are ignored.
        observeSummary(fromCacheOnly = false, fromNetwork = true)
            .take(1)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    fun enablePreference(sourceId: String?) {
        // An explicit id wins over the pending message id; if both are null nothing is stored.
        val arg =  sourceId ?: pendingMessageId
        if (arg != null) {
            prefStore.addFlagPreference(arg)
        }
    }

    /**
     * The flag lets hasTopicPreference and resubscribeTopicsIfNeeded see the topic later.
     */
    fun subscribeToTopic(topic: String) {
        FirebasePushService.subscribeToTopic(topic)
        prefStore.addFlagPreference("topic_$topic")
    }

    fun subscribeAllTopics() {
        requestResubscribe()
    }

    fun resetPushSubscription() {
        FirebasePushService.unsubscribeBreakingNews()
    }

    /**
     * Sets the flag and acts at once; if no topics are cached, the flag stays set for the next
     * attempt.
     */
    fun requestResubscribe() {
        prefStore.needsResubscribingToAllTopics = true
        resubscribeTopicsIfNeeded()
    }

    fun unsubscribeFromTopic(topic: String) {
        FirebasePushService.unsubscribeTopic(topic)
        prefStore.removePreference("topic_$topic")
    }

    var peek: Boolean = false

    private var cachedSubscriptions: List<String>? = null

    private var subscriptionsChanged: Boolean = false

    fun selectTopic(topic: String?) {
        topic?.let { subscribeToTopic(it) }
    }

    fun deselectTopic(topic: String?) {
        topic?.let { unsubscribeFromTopic(it) }
    }

    fun isTopicSelected(topic: String): Boolean = hasTopicPreference(topic)

    fun observeTopics(): Observable<List<NotificationTopic>> = observeNotificationTopics()

    fun clearTopicSelection() {
        // removePrefix turns a key such as topic_sport into sport, and unsubscribeFromTopic
        // rebuilds topic_sport to remove it.
        prefStore.getAllKeysWith("topic_").forEach { unsubscribeFromTopic(it.removePrefix("topic_")) }
    }

    fun refreshSummary() = refresh()

    fun setCachedSubscriptions(topics: List<String>?) {
        cachedSubscriptions = topics
    }

    fun setSubscriptionsChanged(changed: Boolean) {
        subscriptionsChanged = changed
    }
}
