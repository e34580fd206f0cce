/*
 * Drives the home screen: it loads sections and shortcuts from the summary repository, folds them
 * into one ViewModelState, and fans that state out to LiveData for the tabs, pager, bottom
 * navigation and side menu. Clicks from tabs, menu entries, links and search results come back
 * here and either change the current section in state or navigate to another screen. Search runs
 * from a debounced query subject, with paging tracked in nextPageId and separate disposables for
 * the first page and later pages. After the first sections load, checkPrompts picks once between
 * the intro, the notifications prompt and a recommended update dialog.
 */
package app.home

import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.bindToLifecycle
import app.ads.AccessibilityProvider
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.dialog.AlertDialogArgs
import app.feed.decor.ContentItemMapper
import app.feed.decor.DeepLinkSource
import app.feed.decor.ReporterClickListener
import app.feed.decor.StoryClickListener
import app.list.item.FeedItem
import app.tasks2.findHomeSection
import app.ui.content.BaseStateViewModel
import app.ui.content.NavigationAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.AnalyticsConfig
import nz.co.obretor.news.data.model.FromLocation
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.data.model.UpdateInfo
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxjava3.functions.Predicate
import java.util.concurrent.TimeUnit
import viewmodel.MenuIcon

/**
 * Home screen view model: the section tabs and pager, the side menu, the bottom navigation
 * shortcuts, the inline search, and the prompts shown over home (intro, notifications, update).
 */
class SummaryViewModel(
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    private val accessibilityProvider: AccessibilityProvider,
    private val imageProvider: ImageLoader,
    private val deepLinkRouter: DeepLinkRouter,
    private val analyticsProvider: AnalyticsTracker,
    private val timeProvider: RelativeTimeFormatter,
    resources: Resources,
    savedStateHandle: SavedStateHandle
) : BaseStateViewModel<SummaryViewModel.ViewModelState>(summaryRepository, contentRepository, resources, savedStateHandle),
    StoryClickListener, ReporterClickListener {

    /**
     * Menu and nav bar hold every section entry (links and stories too), content only the
     * sections the pager shows, and bottom nav the shortcuts.
     */
    data class ViewModelState(
        val isLoaded: Boolean = false,
        val currentSectionId: String? = null,
        val observedReloadId: String? = null,
        val menuBarSections: List<SectionInfo>? = null,
        val navBarSections: List<SectionInfo>? = null,
        val contentSections: List<SectionInfo.Section>? = null,
        val bottomNavSections: List<SectionInfo.Section>? = null,
        val selectedBottomNavSectionId: String? = null,
        val hasBottomNavSection: Boolean = false,
        val expandedState: Map<String?, Boolean> = emptyMap(),
        val sectionAnalytics: Map<String, AnalyticsConfig?> = emptyMap(),
        val legacySectionAnalytics: Map<String, AnalyticsConfig?> = emptyMap(),
        val screenReaderActive: Boolean = false
    )

    /**
     * Backs the public loggedIn LiveData; openMenu, closeMenu, openSearch and menu clicks write
     * it.
     */
    private val menuOpenData = MutableLiveData(false)
    /**
     * Set by openSearch and cleared by closeSearch; exposed read-only as searchActive.
     */
    private val searchActiveData = MutableLiveData(false)
    /**
     * Has no initial value, so observers get nothing until observeState finds the current section
     * in the nav bar list.
     */
    private val sectionIndexData = MutableLiveData<Int>()

    /** True while the side menu is open. */
    val loggedIn: LiveData<Boolean> = menuOpenData
    val searchActive: LiveData<Boolean> = searchActiveData

    /** The nav bar position of the current section, for selecting its tab without a click. */
    val menuOpened: LiveData<Int> = sectionIndexData
    val sectionsData = MutableLiveData<List<SectionInfo>>()
    /**
     * Content sections paired with the index of the current section, fed from observeState; pairs
     * with an empty list are never posted.
     */
    val sectionsWithIndex = MutableLiveData<Pair<List<SectionInfo.Section>, Int>>()
    val bottomNavSectionsData = MutableLiveData<List<SectionInfo.Section>>()
    /**
     * Bottom-nav shortcuts paired with the index of the selected one; the index is -1 when the
     * selected id is not among them.
     */
    val bottomNavSelectionData = MutableLiveData<Pair<List<SectionInfo.Section>, Int>>()
    val menuItemsData = MutableLiveData<List<FeedItem>>()

    /**
     * Echoes the text set by setSearchTerm, including a suggestion returned with a search
     * response.
     */
    val searchInputData = MutableLiveData<String>()
    /**
     * Mapped result rows; requestNextPage appends to this list after dropping loading and error
     * rows.
     */
    val searchResultsData = MutableLiveData<List<FeedItem>>()
    /**
     * Load state of the search alone, kept apart from the screen's stateLiveData.
     */
    val loadingData = MutableLiveData<LceState>()

    /**
     * Last term set through setSearchTerm; the query that is actually searched lives in
     * searchQuerySubject.
     */
    private var searchTerm: String = ""
    /**
     * Starts with an empty query, so refreshSearch and requestNextPage can read a value before any
     * input; observeSearch debounces whatever is pushed here.
     */
    private val searchQuerySubject = BehaviorSubject.createDefault("")
    /**
     * First-page search; runSearch disposes it and replaces it on every run.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Sections subscription; loadSections disposes the previous one before subscribing, so only
     * the newest load updates state.
     */
    private var sectionsDisposable: Disposable? = null
    /**
     * Next-page load; runSearch disposes it too, so a page from an old query cannot be appended to
     * new results.
     */
    private var pageDisposable: Disposable? = null
    /**
     * Cursor from the last search response; cleared when a new query runs or when a response
     * reports no next page.
     */
    private var nextPageId: String? = null
    /**
     * Guards checkPrompts so that prompts are considered only on the first successful sections
     * emission of this view model.
     */
    private var promptsChecked = false

    /**
     * Built the first time search results are mapped; it passes this view model as story, reporter
     * and related story listener, so search rows route to openStory and openReporter here.
     */
    private val searchMapper by lazy {
        ContentItemMapper(
            autoPlayEnabled = false,
            firstItemHighlighted = false,
            resources = resources,
            timeProvider = timeProvider,
            clickListener = null,
            imageProvider = imageProvider,
            contentRepository = contentRepository,
            storyClickListener = this,
            reporterClickListener = this,
            linkClickListener = null,
            relatedStoryClickListener = this,
            imageClickListener = null,
            sectionClickListener = null,
            galleryClickListener = null
        )
    }

    /**
     * Subscribes the state fan-out first, then feeds touch exploration changes into state through
     * StateWithFlagUpdate, then starts the debounced search pipeline.
     */
    init {
        observeState()
        accessibilityProvider.observeTouchExplorationEnabled()
            .updateStateWith(StateWithFlagUpdate)
        observeSearch()
    }

    override fun createInitialState() = ViewModelState()

    /**
     * Hook from the base class for the first load; it reads sections from the cache only, while a
     * network refresh comes from refreshAllSections.
     */
    override fun loadContent() {
        loadSections(fromCacheOnly = true)
    }

    /**
     * Combines the sections-and-shortcuts pair with the selected section id. The id stream starts
     * with "/" so the combine can emit before the repository publishes an id, and repeated ids are
     * dropped.
     */
    private fun loadSections(fromCacheOnly: Boolean) {
        sectionsDisposable?.dispose()
        sectionsDisposable = Observable.combineLatest(
            summaryRepository.observeSectionsAndShortcuts(fromCacheOnly, true),
            summaryRepository.getSectionIdSubject().startWithItem("/").distinctUntilChanged(),
            SectionsWithIdCombiner::apply
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (sections, selectedId) ->
                updateState { state ->
                    val content = sections.first.filterIsInstance<SectionInfo.Section>()
                    // A null selected id falls back to "/". The result of SectionsFilterUpdate is
                    // the base state, and each content section with an id then folds its legacy
                    // and current analytics configs into it through AnalyticsConfigUpdate.
                    var updated = SectionsFilterUpdate(sections, selectedId ?: "/").invoke(state)
                    content.forEach { section ->
                        section.id?.let { id ->
                            updated = AnalyticsConfigUpdate(
                                id,
                                section.additional?.legacyAnalyticsConfig,
                                section.additional?.analyticsConfig
                            ).invoke(updated)
                        }
                    }
                    // The current section is kept while it still exists; otherwise home is shown.
                    val currentId = state.currentSectionId?.takeIf { id -> content.any { it.id == id } }
                        ?: (sections.first.findHomeSection() ?: content.firstOrNull())?.id
                    // isLoaded turns true here, which opens the gate in observeState; bottom nav
                    // is flagged as present when the shortcut list (sections.second) is non-empty.
                    updated.copy(
                        isLoaded = true,
                        currentSectionId = currentId,
                        hasBottomNavSection = sections.second.isNotEmpty()
                    )
                }
                // The screen state moves to content on every successful emission; checkPrompts
                // runs each time but acts only on the first.
                stateLiveData.value = LceState.Content
                checkPrompts()
            }, { error ->
                PopUpLoadErrorLogger.accept(error)
                // Once content has loaded, a later error is only logged and cached content stays
                // on screen; before that, the screen shows an error with a try again button.
                if (currentState?.isLoaded != true) {
                    stateLiveData.value = LceState.Error(
                        heading = resources.getString(R.string.error_unknown_title),
                        message = resources.getString(R.string.error_unknown_app_message),
                        primaryResId = R.string.try_again,
                        extra = bundleOf("primaryAction" to R.string.try_again)
                    )
                }
            })
        sectionsDisposable?.bindToLifecycle(this)
    }

    private fun observeState() {
        // Every derived stream below sees only states after the first sections load, so the UI
        // never receives the empty lists of the initial state.
        val states = getStateSubject().filter { it.isLoaded }

        // distinctUntilChanged stops unrelated state changes, such as expand toggles, from posting
        // the same list again.
        states.map { SectionListMapper.apply(it) }
            .distinctUntilChanged()
            .subscribeToLiveData(sectionsData)

        // SectionIndexOrFallbackMapper turns the list and current id into a list and index; pairs
        // whose section list is empty are dropped.
        states.map { SectionsWithIdMapper.apply(it) }
            .map { SectionIndexOrFallbackMapper.apply(it) }
            .filter { it.first.isNotEmpty() }
            .distinctUntilChanged()
            .subscribeToLiveData(sectionsWithIndex)

        // A negative index means the current section has no tab; it is dropped, so the tab
        // selection stays where it was.
        states.map { SectionIdWithListMapper.apply(it) }
            .map { IndexOfSectionMapper.apply(it) }
            .filter { it >= 0 }
            .distinctUntilChanged()
            .subscribeToLiveData(sectionIndexData)

        states.map { it.bottomNavSections ?: emptyList() }
            .distinctUntilChanged()
            .subscribeToLiveData(bottomNavSectionsData)

        // The index is looked up in the list from SelectedSectionIdMapper; for example, with
        // shortcut ids a and b, selecting b posts (list, 1) and an id not in the list posts (list,
        // -1).
        states.map { SelectedSectionIdMapper.apply(it) }
            .map { (id, list) -> list to list.indexOfFirst { it.id == id } }
            .distinctUntilChanged()
            .subscribeToLiveData(bottomNavSelectionData)

        // distinctUntilChanged runs before the rows are built, because each build makes fresh
        // lambdas that would never compare equal; menu rows are rebuilt only when sections or
        // expand flags change.
        states.map { SectionListWithFlagsMapper.apply(it) }
            .distinctUntilChanged()
            .map { (sections, expanded) -> buildMenuItems(sections ?: emptyList(), expanded) }
            .subscribeToLiveData(menuItemsData)

        // Screen analytics for each newly selected section that has a config.
        states.map { SectionAnalyticsMapper.apply(it) }
            .filter { !NoAnalyticsFilter.test(it) }
            .distinctUntilChanged { a, b -> a.first == b.first }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (id, configs) ->
                analyticsProvider.trackScreen(configs.first[id], configs.second[id])
            }, { PopUpLoadErrorLogger.accept(it) })
            .bindToLifecycle(this)
    }

    /**
     * Sections at level 0, each followed by its sub sections while expanded, then the secondary
     * entries (search, settings, licence).
     */
    private fun buildMenuItems(sections: List<SectionInfo>, expanded: Map<String?, Boolean>): List<FeedItem> {
        // Rows are appended depth first, so an expanded section's sub sections follow it directly,
        // one level deeper.
        val items = ArrayList<FeedItem>()
        fun addSection(info: SectionInfo, level: Int) {
            // An entry of any other type, or one with a null title, gets no row, and its sub
            // sections are skipped too.
            val title = when (info) {
                is SectionInfo.Section -> info.title
                is SectionInfo.Link -> info.title
                is SectionInfo.Story -> info.title
                else -> null
            } ?: return
            // Only sections carry sub sections and expand state; links and stories are always
            // collapsed leaves.
            val subSections = (info as? SectionInfo.Section)?.subSections.orEmpty()
            val isExpanded = (info as? SectionInfo.Section)?.let { expanded[it.id] } ?: false
            // Entries that are not sections use their title as id, so two links with the same
            // title count as the same item. The expand callback exists only when there are sub
            // sections and passes the entry and its current flag to SectionEnabledUpdate.
            items += MenuItemVmi(
                id = (info as? SectionInfo.Section)?.id ?: title,
                text = title,
                level = level,
                isExpanded = isExpanded,
                onExpandCollapse = if (subSections.isNotEmpty()) {
                    { updateState(SectionEnabledUpdate(info, isExpanded)) }
                } else null,
                onClick = { onMenuSectionClicked(info) }
            )
            // A collapsed section hides its whole subtree; recursion goes as deep as the data
            // nests.
            if (isExpanded) {
                subSections.forEach { addSection(it, level + 1) }
            }
        }
        sections.forEach { addSection(it, 0) }
        // Secondary entries always follow the sections in this fixed order; search closes the menu
        // through openSearch, while the other two close it before navigating.
        items += SecondaryMenuItemVmi(resources.getString(R.string.menu_search)) { openSearch() }
        items += SecondaryMenuItemVmi(resources.getString(R.string.menu_settings), MenuIcon.SETTINGS) {
            closeMenu()
            navigateTo(HomeFragmentDirections.toSettingsFragment())
        }
        items += SecondaryMenuItemVmi(resources.getString(R.string.menu_licence)) {
            closeMenu()
            navigateTo(HomeFragmentDirections.toLicenseInfoFragment())
        }
        return items
    }

    /**
     * Each branch tracks the click, closes the menu and then routes by entry type.
     */
    private fun onMenuSectionClicked(info: SectionInfo) {
        when (info) {
            is SectionInfo.Section -> {
                // Tracking happens before the null-id check, so a section without an id still logs
                // the click but goes nowhere.
                trackNavigation(
                    info.additional?.legacyAnalyticsConfig,
                    info.additional?.analyticsConfig,
                    analyticsSource = "menu",
                    contentLabel = info.title ?: ""
                )
                val id = info.id ?: return
                // A section that has a pager tab is selected in place; any other section opens as
                // its own screen with the current section as origin. With no state yet, the index
                // is -1.
                val index = currentState?.contentSections?.indexOfFirst { it.id == id } ?: -1
                closeMenu()
                if (index >= 0) {
                    updateState(SelectSectionAtIndex(index))
                } else {
                    navigateTo(
                        HomeFragmentDirections.toSectionContentFragmentFromMenu(
                            id,
                            info.isLatest == true,
                            true,
                            currentPath(),
                            info.title
                        )
                    )
                }
            }
            is SectionInfo.Link -> {
                // Menu links resolve through openSectionLink, which may land on a screen in the
                // app or in the browser.
                trackNavigation(info.additional?.legacyAnalyticsConfig, info.additional?.analyticsConfig, "menu", info.title ?: "")
                closeMenu()
                openSectionLink(info.url)
            }
            is SectionInfo.Story -> {
                trackNavigation(info.additional?.legacyAnalyticsConfig, info.additional?.analyticsConfig, "menu", info.title ?: "")
                closeMenu()
                // Story entries from the menu open as non-video leads with no location.
                openStory(info.storyId, false, null, null, currentPath())
            }
            else -> Unit
        }
    }

    /**
     * Intro on the first start; the "what's new" notifications prompt for users of an earlier
     * version who were never asked; the recommended update otherwise. Runs once, after the first
     * sections arrive.
     */
    private fun checkPrompts() {
        // The flag is set before any branch runs, so checkPrompts acts only once even when the
        // chosen branch navigates away.
        if (promptsChecked) return
        promptsChecked = true
        when {
            // On first start, both onboarding and the notifications prompt are marked as done, so
            // later starts go straight to the other branches.
            !summaryRepository.hasShownNotificationOnboarding() -> {
                // A new install gets the intro instead of the what's-new prompt.
                summaryRepository.setShownNotificationOnboarding(true)
                summaryRepository.setPromptedForNotifications(true)
                navigateTo(HomeFragmentDirections.toIntroFragment())
            }
            // The notifications prompt needs topics and either no earlier prompt or a skip at
            // least 7 days old; for example, a skip on day 10 lets it show again from day 17.
            // Showing it clears the skip date.
            summaryRepository.hasNotificationTopics() && (!summaryRepository.hasPromptedForNotifications() || summaryRepository.getSkippedNotificationOn()?.plusDays(7)?.let { it <= timeProvider.now() } == true) -> {
                summaryRepository.setPromptedForNotifications(true)
                summaryRepository.setSkippedNotificationOn(null)
                navigateTo(HomeFragmentDirections.toNotificationsWhatsNewFragment())
            }
            else -> checkRecommendedUpdate()
        }
    }

    /**
     * Each update info emission goes to RecommendedUpdateAction, which applies the version and 7
     * day checks; errors are ignored.
     */
    private fun checkRecommendedUpdate() {
        val action = RecommendedUpdateAction(summaryRepository, this, resources)
        summaryRepository.observeUpdateInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ action(it) }, { IgnoreErrorConsumer.accept(it) })
            .bindToLifecycle(this)
    }

    /**
     * Lets RecommendedUpdateAction read the clock through the view model.
     */
    fun getTimeProvider(): RelativeTimeFormatter = timeProvider

    fun showPopup(args: AlertDialogArgs) = showAlertDialog(args)

    fun dispatchEvent(action: NavigationAction) = dispatchAction(action)

    /**
     * Uses postValue, so it can be called from any thread.
     */
    fun postLceState(state: LceState) = stateLiveData.postValue(state)

    /**
     * Any button on the update dialog records when it was seen, so dismissing it also starts the 7
     * day wait; only the positive button dispatches UpdateConfirmed. Other tags go to the base
     * class.
     */
    override fun onDialogButton(tag: String, which: Int, data: Bundle?) {
        if (tag == "recommendedUpdate") {
            summaryRepository.setRecommendedVersionSeenOn(timeProvider.now())
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dispatchAction(NavigationAction.UpdateConfirmed)
            }
        } else super.onDialogButton(tag, which, data)
    }

    /**
     * Retries the cache-only load while nothing has loaded yet, for example after an earlier
     * failure.
     */
    fun onResume() {
        if (currentState?.isLoaded != true) {
            loadSections(fromCacheOnly = true)
        }
    }

    /**
     * Unlike loadContent, this also asks the repository for fresh data; the new subscription
     * replaces the old one.
     */
    fun refreshAllSections() {
        loadSections(fromCacheOnly = false)
    }

    /**
     * Current section id, used as navigation origin and as the base path for resolving links; null
     * before the first load.
     */
    fun currentPath(): String? = currentState?.currentSectionId

    /**
     * Titles come from the nav bar list, which also holds links and stories; an index out of range
     * gives null.
     */
    fun getSectionTitle(index: Int): String? = when (val info = currentState?.navBarSections?.getOrNull(index)) {
        is SectionInfo.Section -> info.title
        is SectionInfo.Link -> info.title
        is SectionInfo.Story -> info.title
        else -> null
    }

    /** Pager page change: selects the content section at [position]. */
    fun setCurrentSection(position: Int) {
        // The position indexes contentSections, which holds no links or stories, so it can differ
        // from the nav bar index of the same tab.
        updateState(SelectSectionAtIndex(position))
    }

    /**
     * Tab click. A section becomes current and null is returned; a link or story opens and the
     * tab of the current section is returned, to be selected again.
     */
    fun selectSectionIndex(index: Int): Int? {
        // SectionClickHandler takes the nav bar index, and the state it produces is read back from
        // updateState, so the returned tab index reflects any change the handler made.
        val state = updateState(SectionClickHandler(index, this))
        val sections = state.navBarSections ?: return null
        if (sections.getOrNull(index) is SectionInfo.Section) return null
        return IndexOfSectionMapper.apply(SectionIdWithListMapper.apply(state)).takeIf { it >= 0 }
    }

    fun trackNavigation(
        legacy: AnalyticsConfig?,
        config: AnalyticsConfig?,
        analyticsSource: String,
        contentLabel: String
    ) {
        // Both analytics backends get the same click_nav event and properties; a missing config
        // just skips its backend.
        val props = mapOf("source_location" to analyticsSource, "label" to contentLabel)
        legacy?.let { analyticsProvider.logConfigEvent("click_nav", it, props) }
        config?.let { analyticsProvider.trackConfigEvent("click_nav", it, props) }
    }

    /** Links inside the app's hosts open their story or section; others open in the browser. */
    fun openSectionLink(url: String) {
        // Links resolve relative to the current section, or "/" before one is set; if resolving
        // fails, the raw url opens in the browser.
        deepLinkRouter.resolveUrl(url, currentPath() ?: "/")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result) {
                    is DeepLinkRouter.DeepLinkResult.Story -> with(result.args) {
                        // Deep-linked stories keep the origin location and analytics id from the
                        // resolved args.
                        openStory(storyId, isVideoLead, fromLocationId, fromLocationTitle, fromAnalyticsId)
                    }
                    is DeepLinkRouter.DeepLinkResult.Section -> with(result.args) {
                        navigateTo(
                            HomeFragmentDirections.toSectionContentFragment(
                                sectionId, isLatestSection, true, fromAnalyticsId, sectionTitle
                            )
                        )
                    }
                    is DeepLinkRouter.DeepLinkResult.ExternalUrl -> showWebPage(result.url, true)
                }
            }, { showWebPage(url) })
            .bindToLifecycle(this)
    }

    /**
     * Menu entries, deep links and search results all open stories through this method, which goes
     * to the story group screen.
     */
    fun openStory(
        storyId: String,
        isVideoLead: Boolean,
        locationId: String?,
        locationName: String?,
        fromAnalyticsId: String?
    ) {
        navigateTo(
            HomeFragmentDirections.toStoryGroupFragment(
                storyId, isVideoLead, fromAnalyticsId, locationId, locationName
            )
        )
    }

    /**
     * Stories from search results report "/search" as their analytics origin, and the autoplay
     * flag is passed on as the video lead flag.
     */
    override fun openStory(storyId: String, autoPlay: Boolean, additional: Additional?) {
        openStory(storyId, autoPlay, additional?.fromLocation?.locationId, additional?.fromLocation?.locationName, "/search")
    }

    /**
     * Reporters opened from search results also report "/search" as their origin.
     */
    override fun openReporter(reporterId: String, title: String?, additional: Additional?) {
        navigateTo(HomeFragmentDirections.toReporterFragment(reporterId, "/search", title))
    }

    /**
     * A section shown in a home tab reports its analytics here; the screen is tracked when it is
     * the current section.
     */
    fun openSectionWithAnalytics(sectionId: String, baseAnalytics: AnalyticsConfig?, pageAnalytics: AnalyticsConfig?) {
        // Stores the configs under the section id, where the analytics stream in observeState
        // reads them.
        updateState(AnalyticsConfigUpdate(sectionId, baseAnalytics, pageAnalytics))
    }

    /** A section link inside a home tab: its tab when it has one, else the section screen. */
    fun openSectionById(sectionId: String, sectionTitle: String?, location: FromLocation?) {
        // Tabs are matched by id among content sections. Otherwise the repository decides whether
        // the section is a latest section before navigating, with the location id or the current
        // section as origin; a lookup error leaves the screen as it is.
        val index = currentState?.contentSections?.indexOfFirst { it.id == sectionId } ?: -1
        if (index >= 0) {
            updateState(SelectSectionAtIndex(index))
        } else {
            summaryRepository.observeIsLatestSection(sectionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isLatest ->
                    navigateTo(
                        HomeFragmentDirections.toSectionContentFragment(
                            sectionId, isLatest, true, location?.locationId ?: currentPath(), sectionTitle
                        )
                    )
                }, { IgnoreErrorConsumer.accept(it) })
                .bindToLifecycle(this)
        }
    }

    fun openMenu() {
        menuOpenData.value = true
    }

    fun closeMenu() {
        menuOpenData.value = false
    }

    fun openSearch() {
        // Search replaces the menu, so the menu is closed first.
        menuOpenData.value = false
        searchActiveData.value = true
    }

    fun closeSearch() {
        searchActiveData.value = false
        // An empty query clears the results once the debounce passes, unless the last searched
        // query was already empty.
        searchQuerySubject.onNext("")
    }

    fun searchTerm(): String = searchTerm

    /**
     * Only updates the shown term; it starts no search, which needs setSearchQuery.
     */
    fun setSearchTerm(term: String) {
        searchTerm = term
        searchInputData.value = term
    }

    fun setSearchQuery(query: String?) {
        // Queries are trimmed and null becomes empty, so " news " and "news" count as one query
        // for distinctUntilChanged.
        searchQuerySubject.onNext(query?.trim() ?: "")
    }

    fun refreshSearch() {
        // Skips the debounce and the distinct check, so the same query runs again.
        runSearch(searchQuerySubject.value ?: "")
    }

    private fun observeSearch() {
        // With a 300 ms debounce, only the last change of a quick burst searches, and a query
        // equal to the last one that passed is skipped.
        searchQuerySubject
            .debounce(300L, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ runSearch(it) }, { PopUpLoadErrorLogger.accept(it) })
            .bindToLifecycle(this)
    }

    private fun runSearch(query: String) {
        // Both loads are cancelled and the cursor reset first, so late responses for an old query
        // cannot touch the new results.
        searchDisposable?.dispose()
        pageDisposable?.dispose()
        nextPageId = null
        // A blank query clears the results and sets content without making a request.
        if (query.isBlank()) {
            searchResultsData.value = emptyList()
            loadingData.value = LceState.Content
            return
        }
        loadingData.value = LceState.InitialLoad
        searchDisposable = contentRepository.search(query)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                nextPageId = response.nextPageId
                // A suggestion from the server replaces the shown term but not the query in the
                // subject.
                response.additional?.searchConfig?.suggestion?.let { setSearchTerm(it) }
                searchResultsData.value = mapSearch(response.content.orEmpty())
                // hasNextPage follows the response cursor; a failure reports no next page and an
                // error state without extra.
                onLoadComplete(response.nextPageId != null, false, null)
            }, {
                onLoadComplete(false, true, null)
            })
        searchDisposable?.bindToLifecycle(this)
    }

    /**
     * Search content is mapped with the fixed story id "search" and section-style deep links,
     * using the same mapper for every page.
     */
    private fun mapSearch(contents: List<nz.co.obretor.news.data.model.content.ContentItem<*>>): List<FeedItem> =
        searchMapper.mapContent(
            contents,
            storyId = "search",
            sectionBehaviour = DeepLinkSource.SECTION,
            isArticle = false
        )

    /** Loads the search page after [pageId] and appends it to the results. */
    fun requestNextPage(pageId: String) {
        // Reads the latest query pushed to the subject, which can be newer than the last debounced
        // query that was searched.
        val query = searchQuerySubject.value ?: return
        if (query.isBlank()) return
        // Only the previous page load is cancelled; a first-page load still in flight keeps
        // running.
        pageDisposable?.dispose()
        loadingData.value = LceState.LoadingOther
        pageDisposable = contentRepository.search(query, pageId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                nextPageId = response.nextPageId
                // Loading and error placeholder rows are removed before the new page is appended;
                // for example, rows a, b and a loading row plus page c become a, b, c.
                searchResultsData.value = searchResultsData.value.orEmpty()
                    .filterNot { LoadingOrErrorPredicate().invoke(it) } + mapSearch(response.content.orEmpty())
                onLoadComplete(response.nextPageId != null, false, null)
            }, {
                // A failed page still passes hasNextPage as true, so the existing cursor survives
                // for a retry.
                onLoadComplete(true, true, null)
            })
        pageDisposable?.bindToLifecycle(this)
    }

    /** Ends a search load: a failure shows the error state with [extra], else the content. */
    fun onLoadComplete(hasNextPage: Boolean, failed: Boolean, extra: Bundle?) {
        // The cursor is cleared only when there is no next page; otherwise the one set from the
        // response stays.
        if (!hasNextPage) nextPageId = null
        // A failure gives an error with try again as its primary action and carries the given
        // extra.
        loadingData.value = if (failed) {
            LceState.Error(
                heading = resources.getString(R.string.error_unknown_title),
                message = resources.getString(R.string.error_unknown_app_message),
                primaryResId = R.string.try_again,
                extra = extra
            )
        } else {
            LceState.Content
        }
    }

    private class UnhandledStatePredicate : Predicate<ViewModelState> {
        override fun test(it: ViewModelState) = !it.isLoaded
    }

    private class ReloadIdPairCombiner : BiFunction<String, String, Pair<String, String>> {
        override fun apply(observedReloadId: String, reloadId: String) = observedReloadId to reloadId
    }

    private class EqualPairFilter : Predicate<Pair<String, String>> {
        override fun test(it: Pair<String, String>) = it.first == it.second
    }

    private class ResultStateReducer : (ViewModelState,
            Pair<String, String>) -> ViewModelState {
        override fun invoke(state: ViewModelState, result: Pair<String, String>): ViewModelState {
            val (_, reloadId) = result
            val currentSectionId = state.currentSectionId
            return (currentSectionId?.let {
                state.copy(
                    currentSectionId = it,
                    observedReloadId = reloadId
                )
            } ?: state)
        }
    }

    /**
     * Runs for every update info emission, so a later emission can show the dialog once the wait
     * has passed; its tag "recommendedUpdate" is what onDialogButton matches to record the seen
     * date.
     */
    private class RecommendedUpdateAction(private val repository: SummaryRepository, private val viewModel: SummaryViewModel, private val resources: Resources) : (UpdateInfo) -> Unit {
        override fun invoke(value: UpdateInfo) =
            showRecommendedUpdate(value)

        private fun showRecommendedUpdate(info: UpdateInfo) {
            val lastUpdateTime = repository.getRecommendedVersionSeenOn()
            val now = viewModel.getTimeProvider().now()
            // Only when a newer build is recommended and at least 7 days have passed since the last time
            if (
                repository.isUpdateAllowed &&
                508L < info.recommendedVersion &&
                (lastUpdateTime == null || lastUpdateTime.plusDays(7) <= now)
            ) viewModel.showPopup(
                AlertDialogArgs(
                    "recommendedUpdate",
                    resources.getString(R.string.recommendedUpdate_title),
                    info.recommendedMessage,
                    R.string.update,
                    R.string.dismiss,
                    null,
                    false
                )
            )
        }
    }

    /**
     * Matches placeholder rows by layout id, so requestNextPage can strip them before appending a
     * page.
     */
    private class LoadingOrErrorPredicate : (FeedItem) -> Boolean {
        override fun invoke(it: FeedItem) = it.layoutResId == R.id.viewType_loading || it.layoutResId == R.id.viewType_inline_error
    }

    private class NoOpLceStateLogger : (LceState) -> Unit {
        override fun invoke(it: LceState) {
        }
    }

    private class NoOpLceStateObserver : (LceState) -> Unit {
        override fun invoke(it: LceState) {
        }
    }

    private class ErrorReloadAction(private val error: LceState.Error, private val viewModel: SummaryViewModel, private val pageId: String) : () -> Unit {
        override fun invoke() {
            when {
                error.primaryResId == R.string.try_again ->
                    viewModel.requestNextPage(pageId)

                else -> viewModel.onLoadComplete(
                    false, false,
                    error.extra
                )
            }
        }
    }

    private class ErrorRetryAction(private val error: LceState.Error, private val viewModel: SummaryViewModel, private val pageId: String) : () -> Unit {
        override fun invoke() {
            when {
                error.primaryResId == R.string.try_again ->
                    viewModel.requestNextPage(pageId)

                else -> viewModel.onLoadComplete(
                    false, true,
                    error.extra
                )
            }
        }
    }

    private class StateToStringMapper : Function<ViewModelState,
            String?> {
        override fun apply(it: ViewModelState) =
            it.observedReloadId
    }
}
