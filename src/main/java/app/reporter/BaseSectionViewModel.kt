/*
 * Drives a news section screen as a feed of rows, merging the section response with breaking news
 * and live schedules and appending further pages on demand. refreshSection combines the
 * subclass-supplied section stream with the breaking and live source and rebuilds the whole list
 * through buildSectionItems. loadNextPage spends the stored page id to fetch one more page,
 * showing a loader row and, on failure, an inline error row with retry. The analytics configs from
 * the latest response are kept and used as fallbacks when story, section or link clicks are
 * tracked and routed through sectionBehaviour.
 */
package app.reporter

import android.content.res.Resources
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.bindToLifecycle
import app.ads.AppNavDirections
import app.ads.DeepLinkRouter
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.feed.decor.ClickListener
import app.feed.decor.ContentItemMapper
import app.feed.decor.DeepLinkSource
import app.feed.decor.RefreshListener
import app.feed.decor.StoryClickListener
import app.tasks2.fallbackIfMissing
import app.tasks2.requireField
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import app.ui.items.BreakingNewsVmi
import app.ui.items.InlineErrorVmi
import app.ui.items.InlineLoaderVmi
import app.ui.items.LiveStreamVmi
import app.list.item.FeedItem
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.FromLocation
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.model.content.ContentItem
import nz.co.obretor.news.data.source.http.dto.SectionResponse
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import io.reactivex.rxjava3.disposables.Disposable
import app.event.Event2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

abstract class BaseSectionViewModel(
    val sectionBehaviour: SectionBehaviour,
    val sectionId: String,
    val title: String?,
    private val timeProvider: RelativeTimeFormatter,
    private val analyticsProvider: AnalyticsTracker,
    private val deepLinkDispatcher: DeepLinkRouter,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources),
    StoryClickListener,
    ClickListener,
    RefreshListener {
    /**
     * Handle for the combined section stream; refreshSection disposes it before subscribing again
     * so two streams never write rows at once.
     */
    private var sectionSubscription: Disposable? = null
    /**
     * Handle for the page request in flight; disposed on refresh so an old page cannot be appended
     * to a rebuilt list.
     */
    private var pagingSubscription: Disposable? = null

    /**
     * Set on every section emission and used by click handlers when the clicked item's Additional
     * has no config of its own.
     */
    private var legacyAnalyticsConfig: AnalyticsConfig? = null
    private var analyticsConfig: AnalyticsConfig? = null

    /**
     * Last non-null breaking news passed to buildSectionItems; a null emission does not clear it.
     */
    var breakingNews: BreakingNews? = null

    private val itemsData = MutableLiveData<List<FeedItem>>()
    val items: LiveData<List<FeedItem>> = itemsData

    /**
     * Receives an event each time the read-keys stream emits, after the section refresh has
     * started.
     */
    val eventData = MutableLiveData<Event2<Any>>()

    /**
     * True until the first combined emission after a refresh, so that only that emission sets the
     * paging cursor.
     */
    private val firstLoad = AtomicBoolean(true)
    /**
     * Id of the next page to fetch; null when there are no more pages or while a page request has
     * taken it.
     */
    private val nextPageId = AtomicReference<String?>(null)

    /**
     * Subclasses supply the mapper, the section stream, the page loader and the breaking and live
     * source that this class combines.
     */
    protected abstract val contentSource: ContentItemMapper
    protected abstract val sectionStream: Observable<SectionResponse>
    protected abstract fun loadSectionPage(pageId: String): Single<SectionResponse>
    protected abstract fun createBreakingAndLiveSource(): Observable<Pair<BreakingNews?, List<LiveSchedule>>>

    protected fun trackModuleTitleNavigation(
        location: String,
        config: AnalyticsConfig?,
        legacyConfig: AnalyticsConfig?
    ) {
        if (config != null) {
            val params = hashMapOf<String, String>().apply {
                // A label from the event or base properties wins; the section or story location is
                // only a default.
                if (config.getEvent("moduleTitleNavigation")?.properties?.containsKey("label") != true &&
                    config.baseProperties?.containsKey("label") != true
                ) {
                    put("label", location)
                }
                if (config.getEvent("moduleTitleNavigation")?.properties?.containsKey("category") != true &&
                    config.baseProperties?.containsKey("category") != true
                ) {
                    this["category"] = "module navigation"
                }
                // The source location default applies only when neither the event nor the base
                // properties give a non-blank one, and it always ends in a slash, so "news/world"
                // is sent as "news/world/" while "news/" stays as it is.
                val eventSrcLocation =
                    config.getEvent("moduleTitleNavigation")?.properties?.get(
                        SRC_LOCATION_KEY
                    )
                if (eventSrcLocation.isNullOrBlank()) {
                    val baseSrcLocation = config.baseProperties?.get(SRC_LOCATION_KEY)
                    if (baseSrcLocation.isNullOrBlank()) {
                        if (!location.endsWith("/")) {
                            put(SRC_LOCATION_KEY, "$location/")
                        } else {
                            put(SRC_LOCATION_KEY, location)
                        }
                    }
                }
            }
            analyticsProvider.trackConfigEvent(MODULE_TITLE_NAVIGATED_EVENT, config, params)
        }

        // The legacy config gets only the label and category defaults, with no source location,
        // and goes through logConfigEvent rather than trackConfigEvent.
        if (legacyConfig != null) {
            val params = hashMapOf<String, String>().apply {
                if (legacyConfig.getEvent(MODULE_TITLE_NAVIGATED_EVENT)?.properties?.containsKey("label") != true &&
                    legacyConfig.baseProperties?.containsKey("label") != true
                ) {
                    put("label", location)
                }
                if (legacyConfig.getEvent(MODULE_TITLE_NAVIGATED_EVENT)?.properties?.containsKey("category") != true &&
                    legacyConfig.baseProperties?.containsKey("category") != true
                ) {
                    this["category"] = "module navigation"
                }
            }
            analyticsProvider.logConfigEvent(MODULE_TITLE_NAVIGATED_EVENT, legacyConfig, params)
        }
    }

    protected fun trackModuleNavigation(location: String, config: AnalyticsConfig?) {
        if (config != null) {
            val params = hashMapOf<String, String>().apply {
                // Same defaulting as the title event, but the label is the clicked location (a
                // story id from openStory) while the source location is this section's id, so a
                // section "sport" gives "sport/".
                if (config.getEvent(MODULE_NAVIGATED_EVENT)?.properties?.containsKey("label") != true &&
                    config.baseProperties?.containsKey("label") != true
                ) {
                    put("label", location)
                }
                if (config.getEvent(MODULE_NAVIGATED_EVENT)?.properties?.containsKey("category") != true &&
                    config.baseProperties?.containsKey("category") != true
                ) {
                    this["category"] = "module navigation"
                }
                val eventSrcLocation =
                    config.getEvent(MODULE_NAVIGATED_EVENT)?.properties?.get(
                        SRC_LOCATION_KEY
                    )
                if (eventSrcLocation.isNullOrBlank()) {
                    val baseSrcLocation = config.baseProperties?.get(SRC_LOCATION_KEY)
                    if (baseSrcLocation.isNullOrBlank()) {
                        if (!sectionId.endsWith("/")) {
                            put(SRC_LOCATION_KEY, "$sectionId/")
                        } else {
                            put(SRC_LOCATION_KEY, sectionId)
                        }
                    }
                }
            }
            analyticsProvider.trackConfigEvent(MODULE_NAVIGATED_EVENT, config, params)
        }
    }

    override fun goHome() {
        analyticsProvider.trackNavClick(HOME_LOGO_EVENT, HOME_LOGO_EVENT)
        super.goHome()
    }

    override fun openStory(
        storyId: String,
        autoPlay: Boolean,
        additional: Additional?
    ) {
        // An analytics config carried by the click overrides the one from the last section
        // response.
        val config = additional?.analyticsConfig ?: this.analyticsConfig
        trackModuleNavigation(storyId, config)
        analyticsProvider.trackSectionLeft(sectionId)
        // With no title, an id of "/" or "" is shown as "Home" and any other id is used as its own
        // title.
        val sourceTitle = title ?: if (sectionId == "/" || sectionId == "") "Home" else sectionId
        sectionBehaviour.navigateToStory(
            actionDispatcher,
            storyId,
            autoPlay,
            additional?.fromLocation ?: FromLocation(sectionId, sourceTitle)
        )
    }

    override fun openSection(
        sectionId: String,
        sectionTitle: String?,
        maxItems: Int?,
        additional: Additional?
    ) {
        val config = additional?.analyticsConfig ?: this.analyticsConfig
        val legacyConfig = additional?.legacyAnalyticsConfig ?: this.legacyAnalyticsConfig
        // The analytics calls and the section-left call here use the target section's id, because
        // the parameter shadows the property.
        trackModuleTitleNavigation(sectionId, config, legacyConfig)
        analyticsProvider.trackSectionLeft(sectionId)
        // The fallback title follows the same rule as openStory, but the FromLocation still points
        // at this section through this.sectionId.
        val sourceTitle = sectionTitle ?: if (sectionId == "/" || sectionId == "") "Home" else sectionId
        sectionBehaviour.navigateToSection(
            actionDispatcher,
            sectionId,
            sectionTitle,
            additional?.fromLocation ?: FromLocation(this.sectionId, sourceTitle)
        )
    }

    override fun openUrl(url: String) {
        // Links flagged as external skip deep link resolution and open straight in a web page.
        if (url.contains("externallink=true")) {
            showWebPage(url, true)
        } else {
            // Otherwise the router turns the url into a story, a section or an external page, and
            // each result is opened with this section as the origin.
            deepLinkDispatcher.resolveUrl(url, sectionId).subscribeWithErrorHandling(
                onSuccess = {
                    when (it) {
                        is DeepLinkRouter.DeepLinkResult.Story -> openStory(
                            it.args.storyId, it.args.isVideoLead, Additional(
                                fromLocation = FromLocation(sectionId, title)
                            )
                        )
                        is DeepLinkRouter.DeepLinkResult.Section -> openSection(
                            it.args.sectionId, it.args.sectionTitle, null, additional = Additional(
                                fromLocation = FromLocation(sectionId, title)
                            )
                        )
                        is DeepLinkRouter.DeepLinkResult.ExternalUrl -> showWebPage(it.url, true)
                    }
                }, onError = {
                    stateLiveData.postValue(LceState.Content)
                    val message = resources.getString(R.string.error_missing_article_body)
                    dispatchAction(NavigationAction.ShowToast(message = message))
                    true
                }, loadingIndication = {
                    stateLiveData.postValue(if (it == LceState.Refreshing) LceState.LoadingOther else it)
                }
            )
        }
    }

    /**
     * Resets paging and rebuilds the list; every emission from either source replaces all rows,
     * including pages added earlier.
     */
    @UiThread
    fun refreshSection() {
        sectionSubscription?.dispose()
        pagingSubscription?.dispose()

        firstLoad.set(true)
        val combined = Observable.combineLatest(
            sectionStream,
            createBreakingAndLiveSource()
        ) { response,
            (breakingNews, liveSchedules) ->
            val wasFirstLoad = firstLoad.getAndSet(false)
            if (wasFirstLoad) {
                // An empty page id is stored as null, so an empty string means no further pages.
                nextPageId.set(response.nextPageId?.takeIf { it.isNotEmpty() })
            }

            legacyAnalyticsConfig = response.additional?.legacyAnalyticsConfig
            analyticsConfig = response.additional?.analyticsConfig

            // The configs are passed along with the rows so onSectionLoaded gets the values from
            // this exact response.
            buildSectionItems(response, breakingNews, liveSchedules) to Pair(
                response.additional?.legacyAnalyticsConfig,
                response.additional?.analyticsConfig
            )
        }.observeOn(AndroidSchedulers.mainThread())

        combined.subscribeWithErrorHandling(
            onNext = {
                val (items, analyticsConfigs) = it
                if (itemsData.value == null) { // first load
                    sectionBehaviour.onSectionLoaded(
                        title,
                        analyticsConfigs.first,
                        analyticsConfigs.second
                    )
                }
                itemsData.value = items
                if (items.size == 1) {
                    loadNextPage()
                }
            }, onSubscribe = { sectionSubscription = it }
        )
    }

    /**
     * Loads at most one page at a time: getAndSet(null) lets only the first caller get the id
     * until the result or a retry sets it again.
     */
    @UiThread
    fun loadNextPage() {
        val pageId = nextPageId.getAndSet(null)
        if (pageId != null) {
            val newItems = ArrayList(itemsData.value!!)
            // Any earlier loader or error row is removed before one loader row is added at the
            // end.
            newItems.removeAll(LoadingItemPredicate)
            newItems.add(InlineLoaderVmi())
            itemsData.postValue(newItems)

            val loadAndMap = loadSectionPage(pageId)
                .map { response ->
                    val pageToken = response.nextPageId
                    // Builds the new list from the current rows without loader or error rows, then
                    // adds the page's content only, since breaking news and live streams are
                    // passed as empty.
                    val values = itemsData.value!!
                    val newItems = ArrayList(values)
                    newItems.removeAll(PagedLoadingItemPredicate)
                    newItems.addAll(buildSectionItems(response, null, emptyList()))
                    newItems to pageToken
                }
                .observeOn(AndroidSchedulers.mainThread())

            // On success the merged rows replace the list and the next cursor is stored, with an
            // empty id again turned into null.
            loadAndMap.subscribeWithErrorHandling(onSuccess = {
                itemsData.value = it.first ?: emptyList()
                nextPageId.set(it.second?.takeIf { it.isNotEmpty() })
            }, onError = {
                val values = itemsData.value!!
                val newItems = ArrayList(values)
                newItems.removeAll(ErrorLoadingItemPredicate)
                val lceError = errorHandler.toLceError(it, resources, false)
                newItems.add(
                    InlineErrorVmi(
                        lceError.heading,
                        lceError.message,
                        lceError.primaryResId,
                        lceError.secondaryResId,
                        secondaryClick = {
                            if (lceError.primaryResId == R.string.try_again) {
                                loadPageWithId(pageId)
                            } else {
                                handleDialogResult(
                                    false,
                                    false,
                                    lceError.extra
                                )
                            }
                        },
                        primaryClick = {
                            if (lceError.primaryResId == R.string.try_again) {
                                loadPageWithId(pageId)
                            } else {
                                handleDialogResult(false, true, lceError.extra)
                            }
                        }
                    )
                )
                itemsData.postValue(newItems)
                true
            }, onSubscribe = { pagingSubscription = it },
                loadingIndication = IgnoreStateConsumer
            )
        }
    }

    /**
     * Puts back the page id that loadNextPage consumed, so the retry fetches the page that failed.
     */
    private fun loadPageWithId(pageId: String) {
        this.nextPageId.set(pageId)
        loadNextPage()
    }

    /**
     * Rows are ordered breaking news, then live streams, then section content.
     */
    private fun buildSectionItems(
        response: SectionResponse,
        breakingNews: BreakingNews?,
        liveSchedules: List<LiveSchedule>
    ): ArrayList<FeedItem> {
        val items = ArrayList<FeedItem>()
        val type = response.content?.firstOrNull()?.type
        // The first content item's type decides the category styling of the breaking and live
        // rows; empty or missing content gives false.
        val isCategory = type == ContentItem.Type.CategoryTopStories
        if (breakingNews != null) {
            this.breakingNews = breakingNews
            items += BreakingNewsVmi(
                first = true,
                breakingNews = breakingNews,
                onCloseClick = {
                    summaryRepository.dismissBreakingNews(breakingNews).subscribeWithErrorHandling()
                },
                onClick = storyClickListener,
                isCategoryTopStory = isCategory
            )
        }

        val liveVmis = liveSchedules.mapIndexedTo(ArrayList()) { index, it ->
            LiveStreamVmi(
                isTopComponent = breakingNews == null && index == 0,
                title = it.title.fallbackIfMissing("liveSchedule.title"),
                imageUrl = it.imageUrl,
                date = timeProvider.formatDateTime(it.start),
                onDismissClicked = {
                    summaryRepository.dismissLiveStream(it).subscribeWithErrorHandling()
                },
                onClick = { navigateTo(AppNavDirections.watchLiveStream(it.liveStreamUrl!!)) },
                useDarkBackground = isCategory
            )
        }
        items.addAll(liveVmis)
        // The mapper is told whether the response carries no next page id, as well as the section
        // id and that the items come from a section.
        items += contentSource.mapContent(
            response.content.requireField("contents"),
            response.nextPageId == null,
            null,
            null,
            sectionId,
            DeepLinkSource.SECTION,
            true
        )
        return items
    }

    fun onRefreshRequested() = refreshSection()

    /**
     * Sends both stored configs, either of which may still be null before the first load.
     */
    fun trackScrollDepth(maxAnimationDepth: Int) {
        analyticsProvider.trackScroll(legacyAnalyticsConfig, analyticsConfig, maxAnimationDepth)
    }

    /**
     * True once any row list, even an empty one, has been set.
     */
    override fun haveData(): Boolean = items.value != null

    /**
     * Requests another page once the last visible row reaches 80 percent of the list, for example
     * position 15 of 20 rows gives 16 / 20 = 0.8.
     */
    @UiThread
    fun loadMoreIfNearEnd(lastVisiblePosition: Int) {
        if (items.value != null) {
            val itemsList = items.value!!
            // With an empty list the float division gives infinity or NaN instead of throwing.
            val percentVisible = (lastVisiblePosition + 1).toFloat() / itemsList.size
            if (percentVisible >= 0.8f) {
                loadNextPage()
            }
        }
    }

    /**
     * Loading callback that drops every state.
     */
    protected object IgnoreStateConsumer : (LceState) -> Unit {
        override fun invoke(state: LceState) = Unit
    }

    /**
     * Error consumer that discards the throwable, used for the read-keys subscription.
     */
    protected object SilentErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) = ignoreError(t)
        private fun ignoreError(it: Throwable) = Unit
    }

    /**
     * The three predicates match the same two view types, loader and inline error, so each removal
     * clears both kinds of row.
     */
    private object LoadingItemPredicate : (FeedItem) -> Boolean {
        override fun invoke(item: FeedItem): Boolean =
            item.layoutResId == R.id.viewType_loading ||
                item.layoutResId == R.id.viewType_inline_error
    }

    private object ErrorLoadingItemPredicate : (FeedItem) -> Boolean {
        override fun invoke(item: FeedItem): Boolean =
            item.layoutResId == R.id.viewType_loading ||
                item.layoutResId == R.id.viewType_inline_error
    }

    private object PagedLoadingItemPredicate : (FeedItem) -> Boolean {
        override fun invoke(item: FeedItem): Boolean =
            item.layoutResId == R.id.viewType_loading ||
                item.layoutResId == R.id.viewType_inline_error
    }

    override fun refresh() = refreshSection()

    fun trackLocationChange(locationId: String, destinationId: String, routeChanged: Boolean) =
        analyticsProvider.trackBackArrow(locationId, destinationId, routeChanged)

    /**
     * Hands the target id and this section's id to sectionBehaviour.openPage.
     */
    fun openSectionFromLink(sectionId: String?) {
        sectionBehaviour.openPage(sectionId, this.sectionId)
    }

    /**
     * Each emission of read keys triggers a full section refresh and an event; errors are
     * swallowed and the subscription is tied to this view model's lifecycle.
     */
    init {
        contentRepository.observeReadKeys().subscribe({
            refreshSection()
            eventData.postValue(Event2(Unit))
        }, SilentErrorHandler).bindToLifecycle(this)
    }

    // Forwards story clicks from breaking news items to this view model.
    private val storyClickListener = object : StoryClickListener {
        // Forwards to the outer openStory, so analytics and the source location come from this
        // section.
        override fun openStory(storyId: String, autoPlay: Boolean, additional: Additional?) {
            this@BaseSectionViewModel.openStory(storyId, autoPlay, additional)
        }
    }

    companion object {
        /**
         * Key used both for reading source location from configs and for the default written in
         * the tracking methods.
         */
        private const val SRC_LOCATION_KEY = "source_location"
        /**
         * Matches the literal event name trackModuleTitleNavigation reads from the config.
         */
        private const val MODULE_TITLE_NAVIGATED_EVENT = "moduleTitleNavigation"
        private const val MODULE_NAVIGATED_EVENT = "moduleNavigation"
        private const val HOME_LOGO_EVENT = "homeLogo"
    }
}
