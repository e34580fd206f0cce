/*
 * Runs a search screen as a dialog fragment: each edit of the search box goes to SearchViewModel,
 * and the view model publishes results, loading state and a suggestion through LiveData that the
 * fragment observes. Results pass through SearchResultsObserver into a section adapter, which
 * keeps the scroll position sensible after each update. SearchScrollListener hides or shows the
 * search box and its shadow as the list moves, and asks the view model to load more near the end.
 * The binding, recycler view and LCE view are set in onViewCreated, and the binding is nulled in
 * onDestroyView, so most handlers reach views null-safely.
 */
package nz.co.obretor.news.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.FeedDecorations
import app.feed.decor.ViewHolderFactory
import app.ui.bindings.SearchBinding
import app.ui.content.BaseDialogFragment
import app.ui.content.UiDependencies
import app.ui.items.InlineErrorVmi
import app.ui.util.firstVisibleItemPosition
import app.ui.util.lastVisibleItemPosition
import app.ui.util.setLightStatusBars
import com.chartbeat.androidsdk.Tracker
import util.DelayedRunner
import adapters.SectionAdapter
import app.list.item.FeedItem
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.LceView
import nz.co.obretor.news.ui.common.components.SwipeRefreshLayout
import search.SearchViewModel
import ui.view.hasText
import java.util.Date

class SearchFragment : BaseDialogFragment<SearchViewModel>(R.layout.fragment_search) {
    /**
     * Built by SearchViewModelFactory, with the fragment arguments as the defaults for the view
     * model's SavedStateHandle.
     */
    override val viewModel: SearchViewModel by viewModels { SearchViewModelFactory(this, arguments) }

    private var binding: SearchBinding? = null
    /**
     * Throws before onViewCreated or after onDestroyView, because binding is null then.
     */
    fun requireBinding(): SearchBinding = binding!!

    private var recyclerView: RecyclerView? = null
    private var lceView: LceView? = null

    /**
     * requireViewById throws if the layout has no search_lce view.
     */
    fun findLceView(view:View): LceView = view.requireViewById(R.id.search_lce)

    /**
     * The first text change sets this to false and nothing sets it back, so a later onViewCreated
     * on the same instance does not raise the keyboard again.
     */
    private var autoFocus = true

    /**
     * Restarts the search in the view model, then redraws every row, because the old rows no
     * longer match the restarted search.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onRefresh(viewModelAdapter: SearchResultsAdapter) {
        viewModel.restartSearch()
        viewModelAdapter.notifyDataSetChanged()
    }

    /**
     * Redraws all rows of whatever adapter is attached, without changing its items; it does
     * nothing before the first results arrive.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshList() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onClearClicked(view: View) {

    }

    /**
     * When the view model has a suggestion that differs from the trimmed box text, the box is
     * filled with it. For example, typed "elec" with suggestion "election" puts "election" in the
     * box and hides the keyboard. The watcher is detached around setText, so this change starts no
     * new search and no hint update.
     */
    private fun onSearchBoxClicked(view: View) {
        val suggestion = viewModel.suggestion
        if (suggestion.hasText()) {
            val s1 = suggestion.trim()
            val s2 = binding?.searchAutoComplete?.text?.toString()?.trim()
            if (s1 != s2) {
                requireBinding().searchAutoComplete.removeTextChangedListener(searchTextWatcher)
                binding?.searchAutoComplete?.setText(suggestion)
                view.clearFocus()
                hideKeyboard(view)
                requireBinding().searchAutoComplete.addTextChangedListener(searchTextWatcher)
            }
        }
    }

    /**
     * Focus loss is the single place where losing focus hides the keyboard; the editor action and
     * box click also clear focus.
     */
    private fun onSearchFocusChanged(view: View, focused: Boolean) {
        if (!focused) {
            hideKeyboard(view)
        }
    }

    /**
     * Consumes only the IME search action; every edit has already searched through the watcher, so
     * the action just clears focus and hides the keyboard.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSearchEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            view.clearFocus()
            hideKeyboard(view)
            true
        } else false
    }


    /**
     * Sticky section headers, no spacing between sections.
     */
    private fun configureRecyclerView(recyclerView: RecyclerView) {
        FeedDecorations.addDecorations(recyclerView, stickyHeaders = true, sectionSpacing = false)
    }

    /**
     * Every edit disables auto focus, searches with the new text, recomputes the inline hint and
     * scrolls back to the first row, so new results are seen from the top.
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            autoFocus = false
            viewModel.search(s?.toString())
            updateSuggestion(s?.toString())
            recyclerView?.scrollToPosition(0)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate the search screen with the dark theme
        val themedInflater = LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme_Dark))
        return super.onCreateView(themedInflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is released here; recyclerView and lceView keep their references.
        binding = null
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds to child 0 of the root, so the root must be a ViewGroup whose first child is the
        // search layout.
        binding = SearchBinding.bind((view as ViewGroup).getChildAt(0))
        recyclerView = view.findViewById(R.id.search_recyclerView)
        lceView = findLceView(view)

        requireBinding().searchCoordinator.setOnClickListener(::onClearClicked)
        requireBinding().searchContentToolbar.setRightButtonClickListener {
            viewModel.reload()
        }
        requireBinding().searchAutoComplete.addTextChangedListener(searchTextWatcher)
        requireBinding().searchAutoComplete.setOnClickListener(::onSearchBoxClicked)
        requireBinding().searchAutoComplete.setOnFocusChangeListener(::onSearchFocusChanged)
        requireBinding().searchAutoComplete.setOnEditorActionListener(::onSearchEditorAction)

        // A new suggestion recomputes the hint against the current box text.
        viewModel.suggestionLiveData.observe(viewLifecycleOwner) {
            updateSuggestion(binding?.searchAutoComplete?.text?.toString())
        }

        val appContainer = App.provider
        // The factory's view holders draw through the app-wide image, time, ad, analytics and
        // summary providers.
        val viewHolderFactory = ViewHolderFactory(
            imageProvider = appContainer.imageLoader,
            timeProvider = appContainer.relativeTimeFormatter,
            adProvider = appContainer.adProvider,
            taboolaAdProvider = appContainer.taboolaAdManager,
            analyticsProvider = appContainer.analyticsTracker,
            contentProvider = appContainer.contentContainer.summaryRepository,
            null
        )

        val viewModelAdapter = SearchResultsAdapter(viewHolderFactory::createViewHolder)

        val recyclerView = recyclerView
        if (recyclerView != null) {
            this.configureRecyclerView(recyclerView)
            // Null lists are ignored; the observer attaches the adapter on its first delivery.
            viewModel.resultsLiveData.observe(viewLifecycleOwner) { items -> items?.let(SearchResultsObserver(viewModelAdapter, recyclerView)) }
            // The listener keeps a reference to this fragment for the view model and binding.
            recyclerView.addOnScrollListener(SearchScrollListener(recyclerView, this))
        }

        lceView?.let {lceView ->
            lceView.animationRes = R.raw.loading_section
            // The LCE view follows the view model's loading, content and error state.
            viewModel.lceState.observe(viewLifecycleOwner, lceView::setState)
        }

        view.findViewById<SwipeRefreshLayout>(R.id.search_refreshContainer)?.apply {
            setOnRefreshListener {
                onRefresh(viewModelAdapter)
            }
        }

        // The keyboard opens only on a first creation with no suggestion and an empty box.
        if (autoFocus && viewModel.suggestion.isEmpty()) {
            val text = requireBinding().searchAutoComplete.text
            if (text.isNullOrBlank()) {
                requireBinding().searchAutoComplete.apply {
                    requestFocus()
                    showKeyboard(this)
                }
            }
        }
    }

    private fun hideKeyboard(view: View) {
        // Any exception, such as requireActivity on a detached fragment, is swallowed and the
        // keyboard stays as it is.
        try {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e:Exception) {}
    }

    private fun showKeyboard(view: View) {
        // Runs 250 ms later; the fragment may be detached by then, which is why the body catches
        // exceptions.
        DelayedRunner.postDelayed(250) {
            try {
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, 1)
            } catch (e:Exception) {}
        }
    }

    /**
     * Builds the inline hint: the typed text plus the rest of the suggestion. The trimmed text
     * must be 3 to 25 chars, shorter than the suggestion and a case-sensitive prefix of the
     * trimmed suggestion. For "elec" and "election results" the index is 0, the remainder "tion
     * results" and the hint "election results". Failing any check writes an empty hint.
     */
    private fun updateSuggestion(text: String?) {
        if (text.isNullOrBlank()) {
            binding?.searchAutoCompleteHint?.text = null
        } else {
            val prefix = text.trim()
            val length = prefix.length
            val suggestion = viewModel.suggestion
            binding?.searchAutoCompleteHint?.let { view ->
                var hint = ""
                if (length in 3..25 && suggestion.length > length && suggestion.trim().startsWith(prefix)) {
                    try {
                        val remainder = suggestion.substring(suggestion.indexOf(text.trim(), 0, true) + prefix.length)
                        hint = text + remainder.trim()
                    } catch (e:Exception) {}
                }
                view.text = hint
            }
        }
    }

    override fun updateSystemBars() {
        // Light status bars are turned off to match the dark theme used in onCreateView.
        requireActivity().setLightStatusBars(false)
    }

    private class SearchResultsAdapter(
        viewHolderFactory: (ViewGroup, Int) -> RecyclerView.ViewHolder?
    ) : SectionAdapter(createViewHolder = viewHolderFactory)

    /**
     * Receives each non-null results list and applies it while keeping the scroll position
     * sensible.
     */
    private class SearchResultsObserver(
        private val adapter: SearchResultsAdapter,
        private val recyclerView: RecyclerView
    ) : (List<FeedItem>) -> Unit {

        override fun invoke(newItems: List<FeedItem>) {
            // Counts, view type and positions are read before setItems, because afterwards they
            // would describe the new list.
            val previousItemCount = adapter.itemCount
            val previousViewType = adapter.getItems().firstOrNull()?.layoutResId
            // Both flags are false on the first delivery, since no adapter is attached yet.
            val isNearTheTop = recyclerView.adapter != null && recyclerView.firstVisibleItemPosition() == 0
            val isNearTheBottom = recyclerView.adapter != null && recyclerView.lastVisibleItemPosition() == previousItemCount - 1
            val previousLastVisiblePosition = recyclerView.lastVisibleItemPosition() - 1
            adapter.setItems(newItems)
            // Posted so the scroll runs after the new items have been laid out.
            recyclerView.post {
                scrollAfterUpdate(
                    previousItemCount,
                    newItems,
                    isNearTheTop,
                    previousViewType,
                    recyclerView,
                    isNearTheBottom,
                    previousLastVisiblePosition
                )
            }
            // Attached after setItems, so the first layout already has the items.
            if (recyclerView.adapter == null) {
                recyclerView.adapter = adapter
            }
        }

        companion object {
            /**
             * Acts only when the old list had more than one item and the size changed. At the top,
             * a changed first view type scrolls to 0. At the bottom, the list scrolls to the old
             * last row only if the new last item is an inline error: 20 rows with the last
             * showing, then 21 ending in an error, scrolls to 19. Otherwise it scrolls to one
             * above the old last visible row: last visible 10 scrolls to 9.
             */
            private fun scrollAfterUpdate(
                previousItemCount: Int,
                newItems: List<FeedItem>,
                isNearTheTop: Boolean,
                previousViewType: Int?,
                recyclerView: RecyclerView,
                isNearTheBottom: Boolean,
                previousLastVisiblePosition: Int
            ) {
                if (previousItemCount > 1 && newItems.size != previousItemCount) {
                    if (isNearTheTop) {
                        val firstItemViewType = newItems.firstOrNull()?.layoutResId
                        if (firstItemViewType != previousViewType) {
                            recyclerView.scrollToPosition(0)
                            recyclerView.invalidateItemDecorations()
                            return
                        }
                    }
                    if (isNearTheBottom) {

                        val lastItem = newItems.last()
                        if (lastItem is InlineErrorVmi) {
                            recyclerView.scrollToPosition(previousItemCount - 1)
                        }

                    } else {
                        recyclerView.scrollToPosition(previousLastVisiblePosition)
                    }
                }
                // Decorations are invalidated on every path, since sticky headers depend on the
                // item layout.
                recyclerView.invalidateItemDecorations()
            }
        }
    }

    /**
     * Shows or hides the search box and shadow by scroll direction and triggers paging.
     */
    private class SearchScrollListener(
        private val recyclerView: RecyclerView,
        private val fragment: SearchFragment
    ) : RecyclerView.OnScrollListener() {

        private var scrollState = 0
        private var lastScrollTime = 0L
        private var lastPosition = 0

        /**
         * Every scroll state change is reported to the Chartbeat tracker as user interaction.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            Tracker.userInteracted()
            scrollState = newState
        }

        /**
         * At the top (first completely visible position 0, or -1 when no row is fully visible)
         * both views show and the position resets. Otherwise changes are throttled to one per 200
         * ms and need a move of more than one row: lastPosition 2 and first 5 hides both; a later
         * first of 3 shows them again.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = this.recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisible = this.recyclerView.lastVisibleItemPosition()
            val now = Date().time
            if (firstVisible <= 0) {
                // first item
                showHeader(fragment)
                hideFooter(fragment)
                lastPosition = 0
            } else if (now - lastScrollTime > 200) {
                if (firstVisible > 1) {
                    if (firstVisible - lastPosition > 1) {
                        // scrolling down
                        hideHeader(fragment)
                        hideFooter(fragment)
                        lastScrollTime = now
                        lastPosition = firstVisible
                    } else if (lastPosition - firstVisible > 1) {
                        // scrolling up
                        showHeader(fragment)
                        showFooter(fragment)
                        lastScrollTime = now
                        lastPosition = firstVisible
                    }
                }
            }
            // Called on every scroll event, outside the throttle.
            fragment.viewModel.loadMoreIfNearEnd(lastVisible)
        }

        companion object {
            /**
             * Null-safe through binding, so these do nothing once the view is destroyed.
             */
            private fun hideHeader(fragment: SearchFragment) {
                fragment.binding?.searchInputContainer?.visibility = View.GONE
            }

            private fun hideFooter(fragment: SearchFragment) {
                fragment.binding?.searchScrollShadow?.visibility = View.GONE
            }

            private fun showHeader(fragment: SearchFragment) {
                fragment.binding?.searchInputContainer?.visibility = View.VISIBLE
            }

            private fun showFooter(fragment: SearchFragment) {
                fragment.binding?.searchScrollShadow?.visibility = View.VISIBLE
            }
        }
    }

    private class SearchViewModelFactory(fragment: Fragment, bundle: Bundle?) : AbstractSavedStateViewModelFactory(fragment, bundle) {

        override fun <T: ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val appContainer = App.provider
            // The view model gets only some of these dependencies; savedStateHandle goes into
            // UiDependencies but not into SearchViewModel.
            val dependencies = UiDependencies(
                context = appContainer.context,
                repositoryProvider = appContainer.contentContainer,
                accessibilityProvider = appContainer.accessibilityProvider,
                analyticsProvider = appContainer.analyticsTracker,
                nielsenAnalyticsProvider = appContainer.nielsenTracker,
                deepLinkDispatcher = appContainer.deepLinkRouter,
                imageProvider = appContainer.imageLoader,
                timeProvider = appContainer.relativeTimeFormatter,
                adProvider = appContainer.adProvider,
                savedStateHandle = handle,
                showLiveVideoHidden = appContainer.showLiveVideoHidden
            )
            // Returns a SearchViewModel for any modelClass; the cast holds because the viewModels
            // delegate in this fragment asks for SearchViewModel and nothing else.
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel(
                dependencies.imageProvider,
                dependencies.analyticsProvider,
                dependencies.timeProvider,
                dependencies.deepLinkDispatcher,
                dependencies.repositoryProvider.summaryRepository,
                dependencies.repositoryProvider.newsRepository,
                dependencies.context.resources
            ) as T
        }
    }
}
