/*
 * Drives a search screen: each query is kept, sent to the news repository after a short delay, and
 * the response becomes feed items (a result-count header, then results or a no-results message)
 * posted to a LiveData list. Paging is driven by scrolling. A next-page id kept from the first
 * response is used up when the user nears the end of the list. Each page's items are then appended
 * after any loader or inline error row is removed. Clicks from the mapped items come back here and
 * become navigation actions, and results for a query that is no longer current are dropped.
 */
package search

import android.content.res.Resources
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.feed.decor.ClickListener
import app.feed.decor.ContentItemMapper
import app.feed.decor.ReporterClickListener
import app.feed.decor.Refreshable
import app.feed.decor.DeepLinkSource as SectionBehaviour
import app.feed.decor.StoryClickListener
import app.tasks2.requireField
import app.ui.content.BaseContentViewModel
import app.ui.content.NavigationAction
import app.ui.items.InlineErrorVmi
import app.ui.items.InlineLoaderVmi
import app.ui.items.SearchHeaderVmi
import app.ui.items.SearchMessageVmi
import background.BackgroundSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.list.item.FeedItem
import livedata.LiveDataUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as RxSchedulers
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.source.http.dto.SearchResponse
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class SearchViewModel(
    imageProvider: ImageLoader,
    private val analyticsProvider: AnalyticsTracker,
    private val timeProvider: RelativeTimeFormatter,
    private val deepLinkDispatcher: DeepLinkRouter,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources),
    StoryClickListener,
    ClickListener,
    ReporterClickListener,
    Refreshable {

    /**
     * Nullable list that the screen observes; resultsLiveData is a read-only view of it.
     */
    private val mutableResults: MutableLiveData<List<FeedItem>?> = MutableLiveData()
    val resultsLiveData: LiveData<List<FeedItem>?> = LiveDataUtils.readOnly(mutableResults)

    private val mutableSuggestion: MutableLiveData<String> = MutableLiveData()
    /**
     * The getter returns the mutable instance itself, so holders of this property can post values
     * as well as observe them.
     */
    val suggestionLiveData: MutableLiveData<String> get() = mutableSuggestion

    /**
     * Mirror of the last posted suggestion, already trimmed; empty when the server sent none.
     */
    var suggestion: String = ""
        private set

    /**
     * Latest query given to search; performSearch compares against it to discard stale responses.
     */
    private var query: String? = null
    private var searchDisposable: Disposable? = null
    private var pagingDisposable: Disposable? = null

    /**
     * Atomics because the first-page flag and page id are written inside the map step on the
     * background scheduler and read by loadNextPage on the main thread.
     */
    private val isFirstPage = AtomicBoolean(true)
    private val nextPageId = AtomicReference<String?>(null)

    /**
     * Prevents overlapping page requests; set in loadNextPage and cleared on both success and
     * error.
     */
    private var isLoadingMore = false

    private var legacyAnalyticsConfig: AnalyticsConfig? = null
    private var analyticsConfig: AnalyticsConfig? = null
    /**
     * Screen tracking happens at most once per view model, not once per search.
     */
    private var analyticsSent = false

    /**
     * Count shown in the header of the current results; showEmptyState resets it to 0.
     */
    private var totalResults = 0

    /**
     * This view model is the listener for general, story, related-story, link and reporter clicks;
     * no listener is passed for image, section or gallery clicks.
     */
    private val itemBuilder = ContentItemMapper(
        autoPlayEnabled = false,
        firstItemHighlighted = false,
        resources = resources,
        timeProvider = timeProvider,
        imageProvider = imageProvider,
        contentRepository = contentRepository,

        clickListener = this,
        relatedStoryClickListener = this,
        storyClickListener = this,

        linkClickListener = this,
        reporterClickListener = this,
        imageClickListener = null,
        sectionClickListener = null,
        galleryClickListener = null
    )

    /**
     * Posts a header reading zero results plus the no-results message, so a short query clears
     * earlier results. Resetting totalResults means a second short query posts nothing more.
     */
    private fun showEmptyState() {
        totalResults = 0

        val vmis = mutableListOf<FeedItem>()

        val resultsText = resources.getQuantityString(R.plurals.search_number_of_results, 0, 0)
        vmis += SearchHeaderVmi(resultsText)

        val noResultsText = resources.getString(R.string.search_no_results)
        vmis += SearchMessageVmi(noResultsText)
        mutableResults.postValue(vmis)
    }

    /**
     * Null becomes an empty string, and surrounding whitespace is dropped. postValue is used
     * because this runs inside the background map step.
     */
    private fun setSuggestion(value: String?) {
        suggestion = value?.trim().orEmpty()
        suggestionLiveData.postValue(suggestion)
    }

    private fun performSearch(query: String?) {
        // Queries under three characters, with null counting as zero, never reach the server. The
        // empty state is shown only when a previous search had results.
        if ((query?.length ?: 0) < 3) {
            if (totalResults != 0) {
                showEmptyState()
            }
            return
        }

        // Cancelling the old subscriptions, together with the 500 ms delaySubscription below,
        // means fast typing only reaches the server for a query left unchanged for half a second.
        searchDisposable?.dispose()
        pagingDisposable?.dispose()
        isLoadingMore = false

        // Reset paging so the id from this search's first response replaces any id from the
        // previous query.
        isFirstPage.set(true)
        nextPageId.set(null)

        // The map step stores the next-page id from the first emission only, keeps both analytics
        // configs and posts the suggestion. It then pairs the built items with the two configs for
        // tracking on the main thread.
        val observable = contentRepository.search(query.orEmpty())
            .map { serverResult ->
                if (isFirstPage.getAndSet(false)) {
                    nextPageId.set(serverResult.nextPageId.takeUnless { it.isNullOrEmpty() })
                }
                legacyAnalyticsConfig = serverResult.additional?.legacyAnalyticsConfig
                analyticsConfig = serverResult.additional?.analyticsConfig

                setSuggestion(serverResult.additional?.searchConfig?.suggestion)

                buildResultItems(serverResult, isFirstPage = true) to Pair(
                    serverResult.additional?.legacyAnalyticsConfig,
                    serverResult.additional?.analyticsConfig
                )
            }
            .subscribeOn(BackgroundSchedulers.scheduler())
            .toObservable()
            .delaySubscription(500, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.mainThread())
        observable.subscribeWithErrorHandling(
            onNext = { (uiResults, configs) ->
                if (!analyticsSent) {
                    // The flag flips before tracking, so later responses never track again even
                    // when no config was present.
                    analyticsSent = true
                    if (analyticsConfig != null) {
                        analyticsProvider.trackScreen(
                            event = configs.first,
                            params = configs.second
                        )
                    }
                }

                if (query == this@SearchViewModel.query) {
                    // Results are applied only if this call's query is still the stored one; for
                    // example, a late response for "rug" is ignored after search("rugby").
                    mutableResults.value = uiResults
                    // Two items means the header plus a single row, so the next page is requested
                    // at once instead of waiting for a scroll that a short list may never produce.
                    if (uiResults.size == 2) {
                        loadNextPage()
                    }
                }
            },
            onSubscribe = { searchDisposable = it },
        )
    }

    @UiThread
    private fun loadNextPage() {
        // The id is taken and cleared up front, so a second call finds null and returns; the retry
        // buttons put it back.
        val nextPageId = nextPageId.getAndSet(null)
        val query = query ?: return
        if (nextPageId == null || isLoadingMore) {
            return
        }
        isLoadingMore = true
        // Needs a prior result list. Drops any old loader or error row and appends one loader at
        // the end.
        mutableResults.postValue(mutableResults.value!!.toMutableList().apply {
            removeAll {
                it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
            }
            this += InlineLoaderVmi()
        })
        val observable = contentRepository
            .search(query, nextPageId)
            .map { serverResult ->
                val newNextPageId = serverResult.nextPageId
                // The current list is read again when the page arrives, and the loader row is
                // removed before the new items are appended.
                val oldItems = mutableResults.value!!.toMutableList()
                oldItems.removeAll {
                    it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
                }
                val newItems = buildResultItems(serverResult, isFirstPage = false)
                oldItems += newItems

                oldItems to newNextPageId
            }
            .observeOn(RxSchedulers.mainThread())

        // On success the merged list replaces the old one, a null or empty next id is stored as
        // null to stop paging, and the loading flag is cleared. On error an inline error row
        // replaces the loader.
        observable.subscribeWithErrorHandling(
            onSuccess = { (

                                   uiResults, newNextPageId) ->
                mutableResults.value = uiResults ?: emptyList()
                this@SearchViewModel.nextPageId.set(newNextPageId.takeIf { it.isNullOrEmpty() != true })
                isLoadingMore = false
            },
            onError = { e ->
                val oldItems = mutableResults.value!!.toMutableList()
                oldItems.removeAll {
                    it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
                }

                val lce = errorHandler.toLceError(e, resources, false)

                oldItems += InlineErrorVmi(
                    title = lce.heading,
                    message = lce.message,
                    primaryResId = lce.primaryResId,
                    secondaryResId = lce.secondaryResId,
                    primaryClick = {
                        if (lce.primaryResId == R.string.try_again) {
                            // Restores the id consumed at the start so the retried call can use
                            // it; retry applies when the primary label is try_again, on either
                            // button.
                            this.nextPageId.set(nextPageId)
                            loadNextPage()
                        } else {
                            // Other errors are handed to handleDialogResult, with the second
                            // argument true for the primary button and false for the secondary.
                            handleDialogResult(false, true, lce.extra)
                        }
                    },
                    secondaryClick = {
                        if (lce.primaryResId == R.string.try_again) {
                            this.nextPageId.set(nextPageId)
                            loadNextPage()
                        } else {
                            handleDialogResult(false, false, lce.extra)
                        }
                    }
                )
                mutableResults.postValue(oldItems)
                isLoadingMore = false
                true
            },
            onSubscribe = { pagingDisposable = it },
            loadingIndication = {
            }
        )
    }

    /**
     * Maps one response page into feed items; only the first page gets the count header and the
     * possible no-results message.
     */
    private fun buildResultItems(serverResult: SearchResponse, isFirstPage: Boolean): ArrayList<FeedItem> {
        val items = ArrayList<FeedItem>()

        val contentList = serverResult.content.requireField("contents")
        // A null next-page id marks the last page, whose final item gets the trailing margin.
        val applyMarginToLastItem = serverResult.nextPageId == null
        val sectionId = "search-"
        // The section id is the prefix plus the stored query, for example "search-rugby".
        val contentItems = itemBuilder.mapContent(contentList, applyMarginToLastItem, null, null, sectionId + query.orEmpty(), SectionBehaviour.SECTION, true)

        // Falls back to this page's mapped item count when the server sends no total; the value is
        // overwritten on every page.
        totalResults = serverResult.additional?.searchConfig?.totalResults ?: contentItems.size

        // With totalResults 0 the page shows the header "0 results" text and the no-results
        // message instead of any content items.
        if (isFirstPage) {
            val resultsText = resources.getQuantityString(R.plurals.search_number_of_results, totalResults, totalResults)
            items += SearchHeaderVmi(resultsText)

            if (totalResults == 0) {
                val noResultsText = resources.getString(R.string.search_no_results)
                items += SearchMessageVmi(noResultsText)
            } else {
                items += contentItems
            }
        } else {
            items += contentItems
        }

        return items
    }

    override fun goHome() {
        analyticsProvider.trackNavClick("homeLogo", "homeLogo")
        super.goHome()
    }

    override fun openReporter(reporterId: String, title: String?, additional: Additional?) {
        val action = SearchFragmentDirections.actionToReporterFragment(reporterId, "search", title)
        navigateTo(action)
    }

    override fun openStory(storyId: String, isPlus: Boolean, additional: Additional?) {
        val action = SearchFragmentDirections.actionToStoryFragment(storyId, isPlus, true, "search", null)
        navigateTo(action)
    }

    override fun openSection(sectionId: String, title: String?, positionInPage: Int?, additional: Additional?) {
        // Looks up whether the section is the latest before navigating and passes that flag to the
        // section destination.
        summaryRepository.observeIsLatestSection(sectionId).subscribeWithErrorHandling(onSuccess = { showError ->
            val action = SearchFragmentDirections.actionToSectionFragment(sectionId, showError, true, "search", title)
            navigateTo(action)
        })
    }

    override fun openUrl(url: String) {
        // URLs flagged as external skip deep-link resolution and open straight in the web page
        // view.
        if (url.contains("externallink=true")) {
            showWebPage(url, true)
            return
        }
        // A resolved link opens a story, a section or a web page. A failed resolution restores
        // content state and shows a missing-article toast, and Refreshing is reported as
        // LoadingOther while resolving.
        deepLinkDispatcher.resolveUrl(url, "search").subscribeWithErrorHandling(
            onSuccess = { result ->
                when (result) {
                    is DeepLinkRouter.DeepLinkResult.Story -> openStory(result.args.storyId, result.args.isVideoLead, null)
                    is DeepLinkRouter.DeepLinkResult.Section -> openSection(result.args.sectionId, result.args.sectionTitle.toString(), null, null)
                    is DeepLinkRouter.DeepLinkResult.ExternalUrl -> showWebPage(result.url, true)
                }
            },
            onError = {
                stateLiveData.postValue(LceState.Content)
                dispatchAction(NavigationAction.ShowToast(resources.getString(R.string.error_missing_article_body)))
                true
            },
            loadingIndication = { stateLiveData.postValue(if (it == LceState.Refreshing) LceState.LoadingOther else it) }
        )
    }

    override fun refresh() {
        // Reruns the stored query; does nothing before any search.
        query?.let { performSearch(it) }
    }

    fun restartSearch() {
        query?.let { performSearch(it) }
    }

    @UiThread
    fun loadMoreIfNearEnd(position: Int) {
        if (LiveDataUtils.hasValue(resultsLiveData) && !isLoadingMore) {
            // Distance from the bound position to the list size; with 20 items, position 19 gives
            // 1.0 and loads the next page, position 18 gives 2.0 and does not.
            val distance = resultsLiveData.value!!.size.toFloat() - position
            if (distance <= 1.0f) {
                loadNextPage()
            }
        }
    }

    fun search(query: String?) {
        // The query is stored first so the staleness check in performSearch sees it as current.
        this.query = query
        performSearch(query)
    }

    fun reload() {
        // Only clears the error state through the base class; it does not rerun the search.
        clearError()
    }

    companion object
}
