/*
 * Drives a single story screen. It loads the story from the news repository, turns its content
 * into feed items, and publishes items, share visibility and navigation state from one shared
 * state stream. Each new response rebuilds the state, which includes the title, share URL, items,
 * both analytics configurations, and category with tags. Subscriptions in the init block react to
 * that state. They enable the share button, post items, and fire the article-shown tracking and
 * story navigation once analytics configuration first appears. Click callbacks from the rendered
 * items come back here, record analytics events, and hand navigation to the story navigation
 * object.
 */
package app.story.nav

import android.content.res.Resources
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.bindToLifecycle
import app.ui.items.RawHtmlVmi
import app.feed.decor.ClickListener
import app.feed.decor.ContentItemMapper
import app.feed.decor.ImageClickListener
import app.feed.decor.ReporterClickListener
import app.feed.decor.DeepLinkSource as SectionBehaviour
import app.feed.decor.GalleryClickListener
import app.feed.decor.StoryClickListener
import app.feed.decor.UrlClickListener
import app.feed.decor.SectionClickListener
import app.error2.EnumError
import app.error.ErrorKind
import app.content.NewsRepository
import app.content.SummaryRepository
import app.list.item.FeedItem
import app.ads.DebugFlags
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.tasks2.nullIfEmpty
import app.tasks2.requireField
import app.ui.content.NavigationAction.ShowToast as ToastMessage
import app.ui.content.BaseStateViewModel as StatefulViewModel
import app.ui.content.NavigationAction.Share as ShareUrl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.model.content.LiveVideoItem
import nz.co.obretor.news.data.model.content.RawHtmlItem
import nz.co.obretor.news.data.source.http.dto.StoryResponse
import nz.co.obretor.news.R
import java.util.concurrent.TimeUnit

/**
 * Acts as every click listener for its own item mapper, so callbacks from rendered items all land
 * in the overrides below. The cache flag both picks the fetch key and lets article-shown tracking
 * run without an explicit openArticleWhenReady call.
 */
class StoryViewModel(
    private val storyBehaviour: StoryNavigation,
    private val storyId: String,
    private val cacheKey: String?,
    private val useCache: Boolean,
    highlightFirstItem: Boolean?,
    private val analyticsProvider: AnalyticsTracker,
    private val deepLinkDispatcher: DeepLinkRouter,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    imageProvider: ImageLoader,
    private val timeProvider: RelativeTimeFormatter,
    resources: Resources,
    savedStateHandle: SavedStateHandle,
    isTablet: Boolean
) :
    StatefulViewModel<StoryViewModel.ViewModelState>(summaryRepository, contentRepository, resources, savedStateHandle),
    ClickListener,
    ReporterClickListener,
    StoryClickListener,
    UrlClickListener,
    ImageClickListener,
    SectionClickListener,
    GalleryClickListener {

    /**
     * Holds the current story stream so that loadContent can dispose of it before starting a new
     * one, including any pending live-video timers.
     */
    private var subscription: Disposable? = null

    /**
     * Set when openArticleWhenReady runs before any analytics configuration exists.
     * trackArticleShown checks it later and clears it.
     */
    @VisibleForTesting
    internal var pendingArticleShown: Boolean = false

    /**
     * Stops the screen view and the articleShown events from being sent twice. The first-config
     * subscription resets it just before tracking.
     */
    private var analyticsSent = false

    /**
     * Comes from the latest response heading, or the story id when that is null. Navigation uses
     * it for FromLocation and as the showStory title.
     */
    private var heading: String? = null

    private var legacyAnalyticsConfig: AnalyticsConfig? = null
    /**
     * Both configurations are copied from each response and act as defaults when a click carries
     * no Additional of its own.
     */
    private var analyticsConfig: AnalyticsConfig? = null

    /**
     * Replaced by the response type whenever that is non-null. It stays "normal-story" otherwise.
     */
    private var contentType = "normal-story"
    /**
     * Filled from the first analytics event that has a publication_date property. Tracking sends
     * an empty string while it is null.
     */
    private var publicationDate: String? = null

    private val itemsLiveData = MutableLiveData<List<FeedItem>>()
    private val shareVisibleLiveData = MutableLiveData<Boolean>(false)

    /**
     * All four subscriptions read the state stream from the base class, so they only react to
     * states produced through updateState in loadContent.
     */
    init {
        // Once the first state with items arrives, every later state passes through. Navigation
        // and the share button both follow whether a non-empty share URL is present.
        getStateSubject().skipWhile { !it.hasItems }
            .map { !it.shareUrl.isNullOrEmpty() }
            .subscribe({ isShown ->
                storyBehaviour.setNavigationEnabled(isShown)
                // postValue is used because state updates may arrive off the main thread, for
                // example after a live-video timer fires.
                shareVisibleLiveData.postValue(isShown)
            }, { })
            .bindToLifecycle(this)

        // Only states from the first one with a non-null item list onward reach the items
        // LiveData. An empty list still counts, because hasItems only tests for null.
        getStateSubject().skipWhile { !it.hasItems }
            .map { it.items!! }
            .let { it.subscribeToLiveData(itemsLiveData) }

        // Fires once for the first state carrying either configuration. Clearing analyticsSent
        // makes that state's configs get tracked even if an earlier call already sent something.
        getStateSubject().skipWhile {
            it.analyticsConfig == null && it.legacyAnalyticsConfig == null
        }.firstOrError().subscribe({
            analyticsSent = false
            trackArticleShown(it.analyticsConfig, it.legacyAnalyticsConfig)
        }, {
            if (DebugFlags.isRunningOnDevice()) {
                Firebase.crashlytics.log("Unexpected: Error supplied to state object")
                Firebase.crashlytics.recordException(it)
            }
        }).bindToLifecycle(this)

        // Opens the article once its analytics configuration is available
        getStateSubject().skipWhile { it.analyticsConfig == null && it.legacyAnalyticsConfig == null }
            .firstOrError().subscribe({
                // Runs for the first configured state whatever pendingArticleShown holds, with the
                // field config as of that moment.
                storyBehaviour.showStory(storyId, heading ?: storyId, analyticsConfig)
            }, {
                if (DebugFlags.isRunningOnDevice()) {
                    Firebase.crashlytics.log("Unexpected: Error supplied to state object")
                    Firebase.crashlytics.recordException(it)
                }
            }
            )

        // Marks the session as interacted as soon as any story view model is built.
        summaryRepository.setInteractedThisSession(true)
    }


    override fun createInitialState(): ViewModelState {
        return ViewModelState()
    }

    /**
     * True once the items LiveData has received a list, which only happens after a state with
     * items passes the filter above.
     */
    override fun haveData(): Boolean {
        return itemsLiveData.value != null
    }

    fun getItemsLiveData(): MutableLiveData<List<FeedItem>> {
        return itemsLiveData
    }

    fun getShareVisibleLiveData(): MutableLiveData<Boolean> {
        return shareVisibleLiveData
    }

    fun resetPendingArticleShown() {
        pendingArticleShown = false
    }

    /**
     * Works in two phases. If neither configuration has loaded yet, it only raises the pending
     * flag, and the init subscription does the tracking once a config arrives. Otherwise it tracks
     * and opens the story right away.
     */
    fun openArticleWhenReady() {
        val hasLegacy = getStateSubject().value?.legacyAnalyticsConfig != null
        val hasNew = getStateSubject().value?.analyticsConfig != null
        if (!hasLegacy && !hasNew) {
            pendingArticleShown = true
        } else {
            trackArticleShown()
            storyBehaviour.showStory(
                storyId,
                heading ?: storyId,
                analyticsConfig
            )
        }
    }

    /**
     * Builds feed items for this story. The first flag is fixed to false, and a null highlight
     * flag also becomes false.
     */
    private val itemFactory = ContentItemMapper(
        false,
        highlightFirstItem ?: false,
        isTablet,
        resources,
        timeProvider,
        this,
        imageProvider,
        contentRepository,
        this,
        this,
        this,
        this,
        this,
        this,
        this,
        videoLoader = this
    )

    /**
     * Records the home-logo click before the base class performs the navigation.
     */
    public override fun goHome() {
        analyticsProvider.trackNavClick("homeLogo", "homeLogo")
        super.goHome()
    }

    /**
     * Passes the three values straight to the back-arrow tracker.
     */
    fun trackLocationSelection(
        locationId: String,
        destinationId: String,
        newTabRequested: Boolean
    ) {
        analyticsProvider.trackBackArrow(locationId, destinationId, newTabRequested)
    }

    /**
     * Explicit arguments win over the current state's configs. openArticleWhenReady calls it
     * without arguments, so in that case both come from the state.
     */
    private fun trackArticleShown(
        analyticsConfig: AnalyticsConfig? = null,
        legacyAnalyticsConfig: AnalyticsConfig? = null
    ) {
        // Nothing is tracked unless the story was opened with the cache flag or an open was
        // requested before configs existed. The pending flag is cleared so that a later call needs
        // a new request.
        if (useCache || pendingArticleShown) {
            pendingArticleShown = false
            trackArticleAuthorAndTags()
            // Author and tags are tracked on every qualifying call, while the screen view and
            // articleShown events are guarded by analyticsSent.
            if (!analyticsSent) {
                val config = analyticsConfig ?: getStateSubject().value?.analyticsConfig
                val legacyConfig = legacyAnalyticsConfig ?: getStateSubject().value?.legacyAnalyticsConfig
                analyticsProvider.trackScreen(legacyConfig, config)
                // Prefers a non-blank content_type from the new config's articleShown event and
                // falls back to the field. For example, "live" in the event beats "normal-story".
                val rawContentType =
                    config?.events?.get("articleShown")?.properties?.get("content_type")
                        .takeIf { !it.isNullOrBlank() } ?: contentType
                // The new map holds only content_type, so the check below always finds no
                // publication_date and sets it to the field or an empty string.
                val mutableProperties: MutableMap<String, String> =
                    hashMapOf("content_type" to rawContentType)
                val rawPublicationDate = mutableProperties["publication_date"]
                if (rawPublicationDate.isNullOrBlank()) {
                    mutableProperties["publication_date"] = publicationDate ?: ""
                }
                // The legacy config gets articleShown with no extra properties. Only the new
                // config receives content_type and publication_date.
                if (legacyConfig != null) {
                    analyticsProvider.trackConfigEvent("articleShown", legacyConfig, emptyMap())
                }
                if (config != null) {
                    analyticsProvider.trackConfigEvent(
                        "articleShown",
                        config,
                        mutableProperties
                    )
                }
                analyticsSent = true
            }
        }
    }

    /**
     * Sends a view with the story id, state title, tags and author. The author comes from the new
     * config's articleShown event, or from the legacy one when it is absent.
     */
    @VisibleForTesting
    internal fun trackArticleAuthorAndTags() {
        var author = getStateSubject().value?.analyticsConfig
            ?.events
            ?.get("articleShown")
            ?.properties
            ?.get("author")
        // orEmpty applies only to the legacy lookup, so the author is never null after this
        // branch, though the new config can still supply an empty string.
        if (author == null) {
            author = getStateSubject().value?.legacyAnalyticsConfig
                ?.events
                ?.get("articleShown")
                ?.properties
                ?.get("author").orEmpty()
        }
        // Tag titles come first in response order and the category comes last. For example, tags
        // "A", "" and "B" with category "Sport" give [A, B, Sport].
        val tags = mutableListOf<String>()
        getStateSubject().value
            ?.chartbeatAnalytics
            ?.let {
                it.second
                    ?.forEach { tag ->
                        if (!tag.title.isNullOrEmpty()) {
                            tags.add(tag.title!!)
                        }
                    }

                // The category is added only if nullIfEmpty returns a non-null value.
                it.first
                    ?.nullIfEmpty()
                    ?.let(tags::add)
            }

        analyticsProvider.trackView(
            storyId,
            getStateSubject().value?.title,
            tags, author
        )
    }

    /**
     * Fills in only the properties that neither the event nor the base properties already define,
     * so configured values take precedence over these defaults.
     */
    private fun trackModuleTitleNavigation(
        label: String,
        analyticsConfig: AnalyticsConfig?,
        legacyAnalyticsConfig: AnalyticsConfig?
    ) {
        analyticsConfig?.let {
            val properties = hashMapOf<String, String>()
            val eventProperties =
                it.getEvent("moduleTitleNavigation")
                    ?.properties
            // A key present with any value, even blank, blocks the label default. Source_location
            // below instead needs a non-blank value to be left alone.
            if (eventProperties?.containsKey("label") != true &&
                it.baseProperties?.containsKey("label") != true
            ) {
                properties["label"] = label
            }

            if (eventProperties?.containsKey("category") != true &&
                it.baseProperties?.containsKey("category") != true
            ) {
                properties["category"] = "module navigation"
            }

            // Source_location falls back to this screen's story id, and only the new config gets
            // it. The legacy block below adds just label and category.
            if (eventProperties?.get("source_location")
                ?.isNotBlank() != true &&
                it.baseProperties?.get("source_location")
                    .isNullOrBlank()
            ) {
                properties["source_location"] = storyId
            }

            analyticsProvider.trackConfigEvent("moduleTitleNavigation", it, properties)
        }
        // Legacy tracking runs independently, so both events are sent when both configs are
        // present.
        legacyAnalyticsConfig?.let {
            val properties = hashMapOf<String, String>()
            val eventProperties =
                it.getEvent("moduleTitleNavigation")
                    ?.properties
            if (eventProperties?.containsKey("label") != true &&
                it.baseProperties?.containsKey("label") != true
            ) {
                properties["label"] = label
            }

            if (eventProperties?.containsKey("category") != true &&
                it.baseProperties?.containsKey("category") != true
            ) {
                properties["category"] = "module navigation"
            }
            analyticsProvider.trackConfigEvent("moduleTitleNavigation", it, properties)
        }
    }

    /**
     * Same default-filling rules as trackModuleTitleNavigation, but under the moduleNavigation
     * event name.
     */
    private fun trackModuleNavigation(
        label: String,
        analyticsConfig: AnalyticsConfig?,
        legacyAnalyticsConfig: AnalyticsConfig?
    ) {
        analyticsConfig?.let {
            val properties = hashMapOf<String, String>()
            val eventProperties =
                it.getEvent("moduleNavigation")
                    ?.properties
            if (eventProperties?.containsKey("label") != true &&
                it.baseProperties?.containsKey("label") != true
            ) {
                properties["label"] = label
            }

            if (eventProperties?.containsKey("category") != true &&
                it.baseProperties?.containsKey("category") != true
            ) {
                properties["category"] = "module navigation"
            }

            if (eventProperties?.get("source_location")
                ?.isNotBlank() != true &&
                it.baseProperties?.get("source_location")
                    .isNullOrBlank()
            ) {
                properties["source_location"] = storyId
            }

            analyticsProvider.trackConfigEvent("moduleNavigation", it, properties)
        }
        legacyAnalyticsConfig?.let {
            val properties = hashMapOf<String, String>()
            val eventProperties =
                it.getEvent("moduleNavigation")
                    ?.properties
            if (eventProperties?.containsKey("label") != true &&
                it.baseProperties?.containsKey("label") != true
            ) {
                properties["label"] = label
            }

            if (eventProperties?.containsKey("category") != true &&
                it.baseProperties?.containsKey("category") != true
            ) {
                properties["category"] = "module navigation"
            }
            analyticsProvider.trackConfigEvent("moduleNavigation", it, properties)
        }
    }

    /**
     * Defaults are put in first, then any base properties from the field config overwrite matching
     * keys. For example, a base content_type of "video" replaces the field value.
     */
    private fun trackTagClick(
        label: String,
        tagId: String
    ) {
        val properties = hashMapOf<String, String>(
            "source_location" to storyId,
            "content_type" to contentType,
            "publication_date" to (publicationDate ?: ""),
            "click_text" to label
        )

        // Only the new config's base properties are merged. The legacy config does not take part
        // in tag clicks.
        analyticsConfig?.baseProperties?.let { properties.putAll(it) }

        analyticsProvider.trackEvent("tag_click", tagId, "article", properties)
    }

    override fun openReporter(
        reporterId: String,
        label: String?,
        additional: Additional?
    ) {
        // Without Additional location data, the current story id and heading are recorded as the
        // origin.
        val fromLocation = additional?.fromLocation ?: FromLocation(storyId, heading)
        storyBehaviour.openReporter(this, reporterId, label, fromLocation)
    }

    /**
     * The parameter shadows the field. The target id is tracked as the label, while
     * source_location inside trackModuleNavigation still uses this screen's story id.
     */
    override fun openStory(storyId: String, useCache: Boolean, additional: Additional?) {
        val config = additional?.analyticsConfig ?: analyticsConfig
        val legacyConfig = additional?.legacyAnalyticsConfig ?: legacyAnalyticsConfig
        trackModuleNavigation(storyId, config, legacyConfig)
        // Unlike the other fallbacks, this origin leaves the story id null and keeps only the
        // heading.
        val fromLocation = additional?.fromLocation ?: FromLocation(null, heading)
        storyBehaviour.openStory(this, storyId, useCache, fromLocation)
    }

    /**
     * Null or blank URLs are ignored, so no image screen opens.
     */
    override fun onImageClicked(url: String?, label: String?) {
        if (!url.isNullOrBlank()) {
            storyBehaviour.openImage(this, url, label)
        }
    }

    /**
     * Always tracks module title navigation. Only items whose view type is the tags type also send
     * tag_click, so openSection, which passes a null type, never does.
     */
    override fun onSectionClick(
        sectionId: String,
        label: String?,
        type: Int?,
        additional: Additional?
    ) {
        val config = additional?.analyticsConfig ?: analyticsConfig
        val legacyConfig = additional?.legacyAnalyticsConfig ?: legacyAnalyticsConfig
        trackModuleTitleNavigation(sectionId, config, legacyConfig)
        if (type == R.id.viewType_tags) {
            trackTagClick(label ?: sectionId, sectionId)
        }
        // Navigation waits for the repository to say whether the section is the latest one, and
        // that answer becomes the isSelected flag.
        summaryRepository.observeIsLatestSection(sectionId)
            .subscribeWithErrorHandling(
                onSuccess = {
                    openTagLink(sectionId, it, label, additional?.fromLocation)
                }
            )
    }

    /**
     * Passes the current story id along with the gallery so the gallery screen knows where it was
     * opened from.
     */
    override fun onClick(galleryId: String?) {
        storyBehaviour.openGallery(this, galleryId, storyId)
    }

    /**
     * Any URL that contains externallink=true anywhere opens as an external page without
     * resolving. All others go through the deep-link router with this story as context.
     */
    override fun onUrlClick(url: String) {
        if (url.contains("externallink=true")) {
            showWebPage(url, external = true)
        } else {
            // A resolution failure restores the content state and shows the missing-article toast.
            // While loading, Refreshing is shown as LoadingOther so the story itself does not look
            // like it is reloading.
            deepLinkDispatcher.resolveUrl(url, storyId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWithErrorHandling(
                    onSuccess = {
                        when (it) {
                            is DeepLinkRouter.DeepLinkResult.Story -> {
                                // Resolved story links reuse openStory. The router's video-lead
                                // flag is passed as the useCache argument, and the view model's
                                // own configs and this story as origin go along.
                                openStory(
                                    it.args.storyId, it.args.isVideoLead,
                                    Additional(
                                        legacyAnalyticsConfig = legacyAnalyticsConfig,
                                        analyticsConfig = analyticsConfig,
                                        fromLocation = FromLocation(
                                            storyId, heading
                                        )
                                    )
                                )
                            }
                            is DeepLinkRouter.DeepLinkResult.Section -> {
                                openTagLink(
                                    it.args.sectionId,
                                    it.args.isLatestSection,
                                    it.args.sectionTitle,
                                    FromLocation(storyId, heading)
                                )
                            }
                            is DeepLinkRouter.DeepLinkResult.ExternalUrl -> {
                                showWebPage(it.url, external = true)
                            }
                        }
                    },
                    onError = { error ->
                        stateLiveData.postValue(LceState.Content)
                        resources.getString(R.string.error_missing_article_body)
                            .let(::ToastMessage)
                            .let(::dispatchAction)
                        true
                    },
                    loadingIndication = { state ->
                        stateLiveData.postValue(
                            if (state == LceState.Refreshing) LceState.LoadingOther else state
                        )
                    }
                )
        }
    }

    /**
     * Section opens from items follow the same path as section clicks with a null view type, so
     * they never count as tag clicks.
     */
    override fun openSection(sectionId: String, sectionTitle: String?, maxItems: Int?, additional: Additional?) =
        onSectionClick(sectionId, sectionTitle, null, additional)

    override fun openUrl(url: String) = onUrlClick(url)

    /**
     * Gallery image indexes held by the summary repository are cleared only when this view model
     * is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        summaryRepository.clearGalleryImageIndexes()
    }

    /**
     * A null label falls back to the title of the matching tag in the current state. It stays null
     * if no tag id matches.
     */
    private fun openTagLink(tagId: String, isSelected: Boolean, label: String?, fromLocation: FromLocation?) {
        val title = label ?: getStateSubject().value
            ?.chartbeatAnalytics
            ?.second
            ?.firstOrNull { it.tagId == tagId }
            ?.title

        storyBehaviour.openSection(
            this, tagId,
            isSelected, title, fromLocation ?: FromLocation(storyId, heading)
        )
    }

    /**
     * Does nothing before any state exists or when the share URL is null or empty. The share text
     * is the title, or the URL itself when there is no title.
     */
    fun emitFallbackAction() {
        val state = currentState ?: return
        state.shareUrl
            ?.takeIf(String::isNotEmpty)
            ?.let { shareUrl ->
                dispatchAction(
                    ShareUrl(
                        state.title ?: shareUrl,
                        link = shareUrl
                    )
                )
            }
    }

    fun refresh() {
        loadContent()
    }

    /**
     * Impressions are sent only when the current state has a legacy config. The new config goes
     * along as a possibly null second argument.
     */
    fun trackItemImpression(index: Int) {
        val properties = hashMapOf<String, String>(
            "content_type" to contentType,
            "publication_date" to (publicationDate ?: "")
        )
        currentState?.let { state ->
                state.legacyAnalyticsConfig?.let {
                    analyticsProvider.trackScroll(it, state.analyticsConfig, index, properties)
                }
            }
    }

    /**
     * Each call restarts loading from scratch. The stream emits the story once and then again
     * whenever a live video in it starts or ends, and every emission rebuilds the items and state.
     */
    override fun loadContent() {
        // Disposing first keeps an earlier load or its timers from emitting into the state after a
        // refresh.
        subscription?.dispose()
        // With the cache flag set, the key argument is null. Otherwise the stored cache key is
        // passed.
        contentRepository.fetchStory(storyId, if (useCache) null else cacheKey)
            .flatMapObservable { story ->
                val now = timeProvider.now()
                // Emit the story again whenever a live video starts or ends
                val timerObservables = mutableListOf<Observable<Long>>()
                // Only live video items schedule timers. A video starting in 90 seconds and ending
                // in 3690 seconds adds timers of 90 and 3690 seconds, each re-emitting the same
                // story.
                story.content.requireField("content").forEach { content ->
                    if (content is LiveVideoItem) {
                        val start = content.content.start
                        val end = content.content.endDateTime
                        // Times already past are skipped, so a video that has started but not
                        // ended only gets its end timer.
                        if (start != null && start > now) {
                            timerObservables.add(
                                Observable.timer(
                                    start.toEpochSecond() - now.toEpochSecond(),
                                    TimeUnit.SECONDS
                                )
                            )
                        }
                        if (end != null && end > now) {
                            timerObservables.add(
                                Observable.timer(
                                    end.toEpochSecond() - now.toEpochSecond(),
                                    TimeUnit.SECONDS
                                )
                            )
                        }
                    }
                }
                // The initial story comes first. The merged timers are concatenated after it and
                // emit in firing order, each mapped back to the story.
                var observables = Observable.just(story)
                if (timerObservables.isNotEmpty()) {
                    observables = observables.concatWith(
                        Observable.mergeArray(*timerObservables.toTypedArray()).map { story }
                    )
                }
                observables
            }
            .subscribeWithErrorHandling(
                onNext = { response ->
                    val items: List<FeedItem>

                    heading = response.heading ?: storyId
                    if (!response.externalContentUrl.isNullOrBlank()) {
                        // A story with external content becomes a single raw HTML item for that
                        // URL. Link clicks inside it return to onUrlClick.
                        items = listOf(
                            RawHtmlVmi(
                                false,
                                null,
                                content = RawHtmlItem.Content(baseUrl = response.externalContentUrl),
                                hasExternalContentUrl = true,
                                onUrlClick = { url ->
                                    onUrlClick(url)
                                }
                            )
                        )
                    } else {
                        // Null entries are dropped before mapping, and requireField is applied to
                        // the content list first.
                        val contents = response.content.requireField("content")
                            .filterNotNull()
                        // The environment comes from the new config's base properties, or from the
                        // legacy config when the new one lacks it.
                        items = itemFactory.mapContent(
                            contents,
                            heading = response.heading,
                            environment = response.additional
                                ?.analyticsConfig
                                ?.baseProperties
                                ?.get("environment")
                                ?: response.additional?.legacyAnalyticsConfig
                                    ?.baseProperties
                                    ?.get("environment"),
                            storyId =  storyId,
                            sectionBehaviour = SectionBehaviour.STORY,
                            isArticle = true
                        )
                            .let { itemList ->
                                itemList.firstOrNull() { it is RawHtmlVmi }
                                    ?.let { item ->
                                        (item as RawHtmlVmi?)?.takeIf {
                                            // If the first raw HTML item is a video embed, the
                                            // whole list collapses to that one item. For example,
                                            // [text, embed, image] becomes [embed]. Otherwise the
                                            // mapped list is kept.
                                            it.isVideoEmbed
                                        }
                                    }
                                    ?.let {
                                        listOf(it)
                                    }
                                    ?: itemList
                            }
                    }

                    legacyAnalyticsConfig = response.additional?.legacyAnalyticsConfig
                    analyticsConfig = response.additional?.analyticsConfig
                    response.type?.let { contentType = it }

                    val pubDate = response.additional
                        ?.analyticsConfig?.events
                        ?.asSequence()?.mapNotNull { event ->
                            event.value.properties?.get("publication_date")
                        }
                        ?.firstOrNull()

                    pubDate?.let { publicationDate = it }

                    updateState {
                        // Every state field is replaced from the response, so values from an
                        // earlier emission do not survive a reload.
                        it.copy(
                            title = response.heading,
                            shareUrl = response.shareUrl,
                            items = items,
                            analyticsConfig = response.additional?.analyticsConfig,
                            legacyAnalyticsConfig = response.additional?.legacyAnalyticsConfig,
                            chartbeatAnalytics = response.category to response.tags
                        )
                    }
                },
                onError = { throwable ->
                    if (throwable.matches(ErrorKind.MISSING)) {
                        // Missing content is reported as a missing-article error. The handler
                        // returns false for any other kind.
                        onError(
                            EnumError(ErrorKind.MISSING_ARTICLE, throwable)
                        )
                        true
                    } else {
                        false
                    }
                },
                onSubscribe = {
                    subscription = it
                }
            )
    }

    /**
     * Immutable snapshot pushed through the base state stream. Category and tags are paired as
     * first and second for tag tracking and title lookup.
     */
    data class ViewModelState(
        val title: String? = null,
        val shareUrl: String? = null,
        val items: List<FeedItem>? = null,
        val analyticsConfig: AnalyticsConfig? = null,
        val legacyAnalyticsConfig: AnalyticsConfig? = null,
        val chartbeatAnalytics: Pair<String?, List<StoryResponse.Tag>?>? = null
    ) {
        /**
         * Computed once per instance, which is safe because each update produces a new copy. An
         * empty item list still counts as having items.
         */
        val hasItems: Boolean = items != null
    }
}
