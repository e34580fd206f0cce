/*
 * Runs the home screen: a tabbed pager of section pages, a second pager for bottom-navigation
 * sections, a drawer menu list and a search overlay, all driven by LiveData from SummaryViewModel.
 * Observers registered in onViewCreated push section lists into SectionPagerAdapter instances,
 * rebuild the tab strip, and show or hide the menu and search overlays. User actions such as tab
 * taps, page swipes, toolbar buttons and search typing are sent back to the view model. The flags
 * tabsUpdating and tabSelecting keep tab selections made by code from looping back into the view
 * model. navigateTo records the current path under a lock and reports it to the section tracker,
 * dropping repeats of the same path.
 */
package nz.co.obretor.news.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import adapters.SectionAdapter as ViewModelAdapter
import app.ui.content.BaseNavigationFragment
import app.feed.diff.ListUpdater
import app.ui.bindings.HomeBinding
import com.google.android.gms.common.util.DeviceProperties
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import app.ui.util.isLightStatusBar
import app.ui.util.setLightStatusBars
import app.ui.util.setPagerTouchSlop
import ui.view.hasText
import ui.view.getNextViewHolder as nextVH
import ui.view.setDefaultDebounceClickListener
import extensions.setDrawableImages
import extensions.setDrawables
import ui.view.setPaddings as setPaddingValues
import extensions.setTopMargin
import ui.view.show
import app.feed.decor.FeedDecorations
import app.feed.decor.ViewHolderFactory as FeedViewHolderFactory
import holders.BaseViewHolder
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.reporter.SectionFragmentArgs
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.ui.common.components.CustomToolbar
import nz.co.obretor.news.ui.common.components.LceView
import nz.co.obretor.news.ui.common.components.SwipeRefreshLayout
import nz.co.obretor.news.ui.section.SectionFragment
import app.tabs.TabTextStyler
import util.runDelayed
import viewmodel.MenuIcon
import app.home.MenuItemVmi
import app.home.SecondaryMenuItemVmi
import app.home.SummaryViewModel

/**
 * Registers itself as the tab listener so taps on contentTabs reach onTabSelected. binding is
 * non-null only from onViewCreated until onDestroyView.
 */
class HomeFragment : BaseNavigationFragment<SummaryViewModel>(R.layout.fragment_home), TabLayout.OnTabSelectedListener {

    /**
     * True while tabs or the pager adapter are rebuilt from view-model data, so onTabSelected
     * ignores the selections that the rebuild causes.
     */
    private var tabsUpdating = false
    /**
     * True while this fragment selects a tab itself, so the onTabSelected call that follows does
     * not ask the view model again.
     */
    private var tabSelecting = false
    /**
     * Set in onViewCreated and cleared in onDestroyView. Callbacks that may run late use
     * binding?., while requireBinding() throws when it is null.
     */
    private var binding: HomeBinding? = null
    /**
     * Used only by scheduleSearchScrollListener: the delay runs on Default, and the listener is
     * attached through mainScope because RecyclerView must be touched on the main thread.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Pending delayed re-attach of scrollListener. It is cancelled when listeners are cleared,
     * when a new re-attach is scheduled and when the view is destroyed.
     */
    private var scrollJob: Job? = null

    override val viewModel: SummaryViewModel by viewModels(factoryProducer = FactoryProvider(this))

    /**
     * Set by enterSearch and cleared on the first text change or on leaving search.
     * focusSearchIfEmpty opens the keyboard only while this is true.
     */
    private var autoFocusSearch = false
    /**
     * These three flags mirror view-model LiveData values. If any of them is true,
     * shouldUseMainActivity returns false.
     */
    private var loggedIn = false
    private var searchMode = false
    private var searchActive = false
    /**
     * Loading view inside the search overlay, fed by viewModel.loadingData. It is separate from
     * lceView, which shows lceState for the home content.
     */
    private var lceView2: LceView? = null

    override fun applyWindowStyle() {
        // The status bar uses light mode unless isDarkTheme finds that the theme picked from the
        // login and search state is dark.
        requireActivity().setLightStatusBars(!isDarkTheme())
    }

    override fun setupContent() {
    }

    override fun shouldUseMainActivity(): Boolean {
        // Example: searchMode false, loggedIn false, searchActive true gives false.
        return !(searchMode || loggedIn || searchActive)
    }

    /**
     * Shows the search view with an animation
     */
    private fun enterSearch() {
        // Armed before focusSearchIfEmpty runs, so an empty search term leads to focus and the
        // keyboard.
        autoFocusSearch = true
        // Hides the results list until searchResultsData delivers a non-empty list.
        showSearchEmptyState()
        binding?.includeSearch?.root?.show(true, animate = true, animDuration = 200)
        focusSearchIfEmpty()
        // With updateActionBar false the path is recorded and sent to the tracker, but no screen
        // view is logged and the search term is left as it is.
        navigateTo("/search", false)
    }

    private fun navigateTo(path: String?, updateActionBar: Boolean = true) {
        // Null or blank paths are ignored, and so is any call made while the fragment has no
        // context.
        if (path.isNullOrBlank() || context == null) {
            return
        }
        // Check-and-set under the lock, so two calls with the same path report only once.
        // onSectionsLoadedHook clears currentPath to force the next report.
        synchronized(lock) {
            if (path == currentPath) {
                return // Prevent duplicates while we're here
            }
            currentPath = path
        }
        currentPath = path
        // Navigate to new path
        val navPath = if (!path.endsWith("/")) "$path/" else path
        openPath(navPath)

        if (updateActionBar) {
            // Only full navigations log a screen view and push the path into the view model
            // through setSearchTerm.
            logScreenView(path)
            viewModel.setSearchTerm(path)
        }
    }

    private fun openPath(path: String) {
        // Reports the slash-terminated path to the section tracker held by the app provider.
        App.provider.nielsenTracker.onSection(path)
    }

    /**
     * Re-syncs activity state after searchMode, loggedIn or searchActive changes.
     */
    private fun updateBars() = syncActivityState()

    /**
     * Removing ScrollingViewBehavior stops the app bar from offsetting the pager, and turning off
     * user input stops swipes from changing the page while search mode is on. Nothing happens when
     * there is no binding.
     */
    fun setSearchMode(enabled: Boolean) {
        binding?.contentPager?.also { pager ->
            val params = pager.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = if (enabled) null else AppBarLayout.ScrollingViewBehavior() // Re-enable scrolling
            pager.isUserInputEnabled = !enabled
            binding?.contentNavbar?.visibility = if (enabled) View.GONE else View.VISIBLE
            searchMode = enabled
            updateBars()
            // Makes the coordinator lay out the pager again with the new behavior.
            pager.requestLayout()
        }
    }

    // Hides the keyboard once the user starts dragging the search results
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the start of a user drag counts. Clearing focus fires the focus-change
            // listener, which hides the keyboard and reschedules this listener.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                binding?.includeSearch?.searchAutoComplete?.clearFocus()
            }
        }
    }

    /**
     * Guards only the check-and-set of currentPath in navigateTo.
     */
    private val lock = Any()
    /**
     * Path of the last navigation, without a trailing slash. Empty means nothing has been reported
     * yet.
     */
    private var currentPath: String = ""

    /**
     * Clearing currentPath first means the next navigateTo cannot be dropped as a duplicate of the
     * path used before the reload.
     */
    fun onSectionsLoadedHook() {
        currentPath = ""
        if (searchActive) {
            navigateTo("/search")
        } else {
            navigateTo(homePath())
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyAdaptersChanged() {
        // Search list
        if ((searchRecycler?.adapter?.itemCount ?: 0) > 0) {
            searchRecycler?.adapter?.notifyDataSetChanged()
        }
    }

    private fun enableFastScroll(recycler: RecyclerView) {
        // Adds the feed decorations with sticky headers and no section spacing.
        FeedDecorations.addDecorations(recycler, stickyHeaders = true, sectionSpacing = false)
    }

    private var searchRecycler: RecyclerView? = null

    /**
     * Detaches the search scroll listener, together with every other scroll listener on that
     * recycler, and cancels a pending re-attach. This stops drags from clearing focus while the
     * user types.
     */
    private fun clearSearchListeners() {
        searchRecycler?.removeOnScrollListener(scrollListener)
        searchRecycler?.clearOnScrollListeners()
        // Cancel any pending scroll job
        scrollJob?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a delayed re-attach that has not fired yet, so it does not run after the view is
        // torn down.
        scrollJob?.cancel()
        binding = null
    }

    private val textWatcher = object : TextWatcher {
        // On every edit: disarm auto-focus, detach the scroll listener, push the query to the view
        // model, recompute the inline hint and jump to the top of the results.
        override fun afterTextChanged(editable: Editable?) {
            autoFocusSearch = false
            // The listener stays off until hideKeyboard schedules it again.
            clearSearchListeners()
            viewModel.setSearchQuery(editable?.toString())
            updateSearchText(editable?.toString())
            searchRecycler?.scrollToPosition(0)
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }

    /**
     * Builds the inline completion hint from the typed text and viewModel.searchTerm(). Example:
     * typed "Auck", term "Auckland weather": the length 4 is within 3..25, the term is longer and
     * starts with "Auck", end = 0 + 4, so the hint is "Auck" + "land weather" = "Auckland
     * weather".
     */
    private fun updateSearchText(text: String?) {
        if (text.isNullOrBlank()) {
            // Blank input clears the hint.
            binding?.includeSearch?.searchAutoCompleteHint?.text = null
            return
        }

        val query = text.trim()
        val length = query.length
        val searchTerm = viewModel.searchTerm()
        binding?.includeSearch?.searchAutoCompleteHint?.text = if (length in (3..25) &&                   // Must be between 3 and 25 characters
            searchTerm.length > length &&                           // Must be shorter than the full search term
            searchTerm.trim().startsWith(query, ignoreCase = false)   // Search term must start with the query (case sensitive)
        ) {
            // Any exception while slicing the term gives an empty hint instead of a crash.
            try {
                // indexOf runs on the untrimmed term and ignores case, so end is the index just
                // past the first match. Leading spaces in the term move it right.
                val end = searchTerm.indexOf(query, ignoreCase = true) + query.length
                text.trimStart() + searchTerm.substring(end).trim()
            } catch (ex: Exception) {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Acts only when the overlay is visible, auto-focus is armed, the view model has no term and
     * the field is blank.
     */
    private fun focusSearchIfEmpty() {
        // requireBinding throws, so this may only run while the view exists.
        val searchRoot = requireBinding().includeSearch.root
        if (searchRoot.visibility == View.VISIBLE &&
            autoFocusSearch &&
            viewModel.searchTerm().isEmpty()
        ) {
            if (requireBinding().includeSearch.searchAutoComplete.text.isNullOrBlank()) {
                requireBinding().includeSearch.searchAutoComplete.apply {
                    requestFocus()
                    showKeyboard(this)
                }
            }
        }
    }

    private fun showKeyboard(editText: View) {
        // The 250 ms delay lets the field take focus before the IME is asked. Exceptions are
        // ignored, including the one requireActivity throws if the fragment has been detached by
        // then.
        runDelayed(250L) {
            try {
                val inputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            } catch (_: Exception) {
            }
        }
    }

    private fun hideKeyboard(view: View) {
        // Re-attach the search scroll listener once the keyboard is gone
        scheduleSearchScrollListener()
        try {
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flags 0 hides the keyboard however it was shown.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (_: Exception) {
        }
    }

    /**
     * Throws NullPointerException outside the view lifecycle.
     */
    private fun requireBinding(): HomeBinding = binding!!

    /**
     * Null before the first navigation and right after onSectionsLoadedHook clears the path.
     */
    fun sectionUrl(): String? = currentPath.takeIf { it.isNotEmpty() }

    /**
     * Falls back to the root path when the view model has no current path.
     */
    private fun homePath(): String = viewModel.currentPath() ?: "/"

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    // OnTabSelected events to capture tab changes

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        // Only user selections reach the view model. selectSectionIndex may return an index to
        // select instead. That tab is then selected with tabSelecting set, so the nested
        // onTabSelected call skips this block. A null return changes nothing.
        if (!tabsUpdating && !tabSelecting) {
            viewModel.selectSectionIndex(tab.position)?.also {
                tabSelecting = true
                binding?.contentTabs?.also { tabs ->
                    tabs.selectTab(tabs.getTabAt(it))
                }
                tabSelecting = false
            }
        }

        // Scroll the tab strip back to the start when the first tab is selected
        if (tab.position == 0) {
            // After 200 ms the strip scrolls back to the start, but only if tab 0 is still
            // selected. If the binding is gone, the null position counts as 0, but the scrollX
            // write then does nothing.
            runDelayed(200L) {
                if ((binding?.contentTabs?.selectedTabPosition ?: 0) == 0) {
                    binding?.contentTabs?.scrollX = 0
                }
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /** ViewHolder for standard drawer menu items */
    class MenuItemViewHolder(parent: ViewGroup) :
        BaseViewHolder<ViewGroup>(parent, R.layout.view_menu_item),
        ListUpdater<MenuItemVmi> {

        /**
         * Last bound item. The click listeners set once in init read it at click time, so
         * rebinding a recycled holder redirects its clicks without registering listeners again.
         */
        private var menuItem: MenuItemVmi? = null

        init {
            val v: ViewGroup = containerView
            v.setDefaultDebounceClickListener {
                item()?.onClick?.invoke()
            }
            // The expand/collapse chevron has its own click target, separate from the row click.
            v.findViewById<AppCompatImageView>(R.id.menuItem_expandCollapse)?.run {
                setDefaultDebounceClickListener {
                    item()?.onExpandCollapse?.invoke()
                }
            }
        }

        /**
         * DividerItemDecoration also reads this to get the item's level.
         */
        fun item(): MenuItemVmi? = menuItem

        override fun bind(vm: MenuItemVmi) {
            menuItem = vm
            containerView.also { v: ViewGroup ->

                v.findViewById<AppCompatImageView>(R.id.menuItem_expandCollapse)?.apply {
                    // The indent grows with nesting level. Level 0 gets padding_8, level 1 gets
                    // padding_48, and level n ≥ 2 gets padding_48 + n × padding_16, so level 2
                    // adds two padding_16 steps over level 1.
                    val startPadding = when (vm.level) {
                        0 -> resources.getDimensionPixelSize(R.dimen.padding_8)
                        1 -> resources.getDimensionPixelSize(R.dimen.padding_48)
                        else -> resources.getDimensionPixelSize(R.dimen.padding_48) + (vm.level * resources.getDimensionPixelSize(
                            R.dimen.padding_16
                        ))
                    }
                    setPaddingValues(start = startPadding)

                    // The chevron is clickable and exposed to accessibility only for expandable
                    // items.
                    isClickable = vm.isExpandable

                    show(vm.isExpandable, View.INVISIBLE, animate = true)
                    // Up chevron when expanded, down when collapsed. Its description uses the
                    // collapse string when expanded and the expand string otherwise, formatted
                    // with the item text.
                    setImageResource(
                        if (vm.isExpanded) {
                            R.drawable.ic_chevron_up_night
                        } else {
                            R.drawable.ic_chevron_down_night
                        }
                    )
                    contentDescription = context.getString(
                        if (vm.isExpanded) {
                            R.string.acc_menu_collapse
                        } else {
                            R.string.acc_menu_expand
                        }, vm.text
                    )
                    importantForAccessibility = if (vm.isExpandable) {
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    } else {
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                }

                v.findViewById<AppCompatTextView>(R.id.menuItem_text)?.apply {
                    // Only MenuIcon.SETTINGS gets a left drawable. Any other icon, or none, clears
                    // the drawables, so a recycled row keeps no old icon.
                    if (vm.icon != null) {
                        if (vm.icon == MenuIcon.SETTINGS) {
                            setDrawables(left = R.drawable.ic_settings)
                        } else {
                            setDrawableImages(null)
                        }
                    } else {
                        setDrawableImages(null)
                    }
                    text = vm.text

                    // Apply style
                    val selectedStyle =
                        vm.selectedItemStyleResId ?: R.style.MenuItem_Selected
                    val unselectedStyle = vm.unselectedItemStyleResId ?: R.style.MenuItem
                    try {
                        setTextAppearance(if (vm.level != 0) unselectedStyle else selectedStyle)
                    } catch (ex: Exception) {
                        setTextAppearance(if (vm.level != 0) R.style.MenuItem else R.style.MenuItem_Selected)
                    }

                    // The text row announces the expanded or collapsed state with the item text.
                    // Rows that cannot expand announce only their text.
                    contentDescription = if (vm.isExpandable) {
                        context.getString(
                            if (vm.isExpanded) {
                                R.string.acc_menu_expanded
                            } else {
                                R.string.acc_menu_collapsed
                            }, vm.text
                        )
                    } else {
                        vm.text
                    }
                }
                // Spacing between rows comes from each item's own verticalMargin.
                v.setTopMargin(margin = vm.verticalMargin)
            }
        }
    }

    /** View holder for menu items at the bottom of the drawer menu */
    class SecondaryMenuItemViewHolder(parent: ViewGroup) :
        BaseViewHolder<ViewGroup>(parent, R.layout.view_menu_item_secondary),
        ListUpdater<SecondaryMenuItemVmi> {

        /**
         * Last bound item, read by the click listener set once in init.
         */
        private var menuItem: SecondaryMenuItemVmi? = null

        init {
            containerView.setDefaultDebounceClickListener {
                item()?.onClick?.invoke()
            }
        }

        fun item(): SecondaryMenuItemVmi? = menuItem

        override fun bind(vm: SecondaryMenuItemVmi) {
            menuItem = vm
            containerView.also { v: ViewGroup ->
                v.findViewById<AppCompatImageView>(R.id.menuItem_icon)?.apply {
                    // The icon view is hidden when there is no icon. Only MenuIcon.SETTINGS sets
                    // an image resource here.
                    if (vm.icon == null) {
                        visibility = View.GONE
                    } else {
                        if (vm.icon == MenuIcon.SETTINGS) {
                            setImageResource(R.drawable.ic_settings)
                        }
                        visibility = View.VISIBLE
                    }
                }

                v.findViewById<AppCompatTextView>(R.id.menuItem_text)?.apply {
                    text = vm.text
                    contentDescription = vm.text
                }
            }
        }
    }

    /**
     * Adds space and draws dividers where the menu nesting level changes between a row and the
     * next one, and above the group of secondary items. Both drawables must be found, because the
     * !! throws otherwise.
     */
    class DividerItemDecoration(
        context: Context,
        private val divider: Drawable = ContextCompat.getDrawable(
            context,
            R.drawable.divider_menu
        )!!,
        private val bottomDivider: Drawable = ContextCompat.getDrawable(
            context,
            R.drawable.divider_menu_bottom
        )!!
    ) : RecyclerView.ItemDecoration() {

        /**
         * Gap added above a row whose next row is shallower.
         */
        private val smallSpacing = context.resources.getDimensionPixelSize(R.dimen.padding_8)
        /**
         * Gap added above a row whose next row is deeper, and below the last secondary item.
         */
        private val mediumSpacing = context.resources.getDimensionPixelSize(R.dimen.padding_24)
        /**
         * Gap added above secondary rows that matched the group-top check.
         */
        private val largeSpacing = context.resources.getDimensionPixelSize(R.dimen.padding_32)

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // A holder that is not a MenuItemViewHolder, or a missing next holder, counts as level
            // 0. Example: current 1 and next 0 adds smallSpacing + divider height on top. Current
            // 0 and next 1 adds mediumSpacing + divider height. Equal levels add nothing.
            val vh = parent.findContainingViewHolder(view)
            val currentLevel = (vh as? MenuItemViewHolder)?.item()?.level ?: 0
            val nextVh = parent.nextVH(vh)
            val adjacentLevel =
                (nextVh as? MenuItemViewHolder)?.item()?.level ?: 0
            when (vh) {
                is MenuItemViewHolder -> {
                    when {
                        currentLevel > adjacentLevel -> {
                            outRect.top += smallSpacing + divider.intrinsicHeight
                        }
                        currentLevel < adjacentLevel -> {
                            outRect.top += mediumSpacing + divider.intrinsicHeight
                        }
                    }
                }
                is SecondaryMenuItemViewHolder -> {
                    if (nextVh !is SecondaryMenuItemViewHolder) {
                        // Top of the sub group
                        outRect.top += largeSpacing
                    } else if (vh.adapterPosition == parent.adapter!!.itemCount - 1) {
                        // Last in the list
                        outRect.bottom += mediumSpacing
                    }
                }
            }
        }

        /**
         * Draws before the children, so the dividers lie under item content. Each position uses
         * translationY, so the dividers follow item animations.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.layoutManager == null) {
                return
            }

            // Repeats the level comparison from getItemOffsets for each attached child, so each
            // divider falls into the space reserved for it.
            parent.children.forEach { child ->
                val vh = parent.findContainingViewHolder(child)
                val currentLevel = (vh as? MenuItemViewHolder)?.item()?.level ?: 0
                val nextVh = parent.nextVH(vh)
                val adjacentLevel =
                    (nextVh as? MenuItemViewHolder)?.item()?.level ?: 0
                when (vh) {
                    is MenuItemViewHolder -> {
                        when {
                            currentLevel > adjacentLevel -> {
                                // Next item is shallower - divider indented to the next item's text
                                nextVh?.itemView?.also {
                                    drawDivider(c, parent, child, it, R.dimen.padding_8)
                                }
                            }
                            currentLevel < adjacentLevel -> {
                                // Next item is deeper - divider indented to this item's text
                                if (!parent.isAnimating) {
                                    drawDivider(c, parent, child, child, R.dimen.padding_16)
                                }
                            }
                        }
                    }
                    is SecondaryMenuItemViewHolder -> {
                        if (nextVh !is SecondaryMenuItemViewHolder) {
                            // Top of the sub group
                            val top =
                                child.top + child.translationY.roundToInt() - (parent.resources.getDimensionPixelSize(
                                    R.dimen.padding_16
                                ))
                            val bottom = top + divider.intrinsicHeight
                            val left =
                                parent.resources.getDimensionPixelSize(R.dimen.padding_72)
                            val right = parent.width - left
                            bottomDivider.setBounds(left, top, right, bottom)
                            bottomDivider.draw(c)
                        }
                    }
                }
            }
        }

        /**
         * The vertical position comes from child1, the row that received the offset. The
         * horizontal extent comes from child2's text view minus its paddings, so the line matches
         * that item's text. With no text view, left and right are both 0.
         */
        private fun drawDivider(
            c: Canvas,
            parent: RecyclerView,
            child1: View,
            child2: View,
            @DimenRes paddingId: Int
        ) {
            val top =
                child1.top + child1.translationY.roundToInt() - parent.resources.getDimensionPixelSize(
                    paddingId
                )
            val bottom = top + divider.intrinsicHeight
            val textView2 = child2.findViewById<View>(R.id.menuItem_text)
            val left =
                (textView2?.run { left + paddingStart } ?: 0)
            val right =
                (textView2?.run { right - paddingEnd } ?: 0)
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }

    /**
     * Inner so the fragment can be the host. Item ids come from the hash of the section id, so
     * FragmentStateAdapter keeps page fragments for sections that stay in the list after a change.
     */
    inner class SectionPagerAdapter : FragmentStateAdapter(this@HomeFragment) {

        var sections: List<SectionInfo.Section> = emptyList()
            set(value) {
                // Only a different list reference triggers a diff. Contents always count as the
                // same, so only inserts, removals and moves are sent. field is replaced before the
                // dispatch, so the adapter already reports the new size when the callbacks run.
                if (field !== value) {
                    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            return itemIdOf(field[oldItemPosition]) == itemIdOf(value[newItemPosition])
                        }

                        override fun getNewListSize(): Int = value.size

                        override fun getOldListSize(): Int = field.size

                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true
                    })
                    field = value
                    result.dispatchUpdatesTo(this)
                }
            }

        override fun createFragment(position: Int): SectionFragment {
            val section = sections[position]
            val fragment = SectionFragment()
            // A section without an id throws here.
            val id = section.id!!
            val isLatest = section.isLatest == true
            fragment.arguments = SectionFragmentArgs(id, isLatest, false, null).toBundle()
            return fragment
        }

        override fun containsItem(itemId: Long): Boolean {
            // Must agree with getItemId so FragmentStateAdapter can drop the fragments of removed
            // sections.
            return sections.firstOrNull { itemIdOf(it) == itemId } != null
        }

        private fun itemIdOf(section: SectionInfo.Section): Long {
            // Sections with a null id map to 0.
            return section.id?.hashCode()?.toLong() ?: 0L
        }

        override fun getItemCount(): Int = sections.size

        override fun getItemId(position: Int): Long = itemIdOf(sections[position])
    }

    override fun createToolbar(view: View): CustomToolbar? {
        return view.findViewById(R.id.home_content_toolbar)
    }

    override fun createLceView(view: View): LceView? = view.findViewById(R.id.home_lce)

    /**
     * Wires the search overlay: text input, suggestion completion, keyboard handling, results
     * list, loading state and pull-to-refresh. It relies on binding, so it runs from onViewCreated
     * after bind.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setupSearchView(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.searchRecycler = view.findViewById(R.id.search_recyclerView)
        this.lceView2 = binding?.includeSearch?.searchLce

        // Replaces the typed query with the suggested term when the term contains it
        fun applySuggestion(suggestion: String): Boolean {
            val query = binding?.includeSearch?.searchAutoComplete?.text?.toString()?.trim() ?: ""
            // Example: typed "auck" with suggestion "Auckland weather" matches ignoring case, so
            // the field is replaced and true is returned. An empty field, a blank suggestion or a
            // suggestion equal to the current text returns false.
            if (query != "" && suggestion.hasText()) {
                val trimmedSuggestion = suggestion.trim()
                val currentText = binding?.includeSearch?.searchAutoComplete?.text?.toString()?.trim()
                if (trimmedSuggestion != currentText && suggestion.contains(query, ignoreCase = true)) {
                    binding?.includeSearch?.searchAutoComplete?.also { editText ->
                        editText.removeTextChangedListener(textWatcher)
                        editText.setText(suggestion)
                        editText.clearFocus()
                        hideKeyboard(editText)
                        editText.addTextChangedListener(textWatcher)
                        return true
                    }
                }
            }
            return false
        }

        requireBinding().includeSearch.searchCoordinator.apply {
            // An empty click listener makes the overlay consume taps, so they do not reach the
            // content beneath it.
            setOnClickListener { }
        }
        requireBinding().includeSearch.searchContentToolbar.apply {
            setRightButtonClickListener {
                // Closing goes through the view model. The searchActive observer then runs
                // showHomeContent.
                viewModel.closeSearch()
            }
        }
        requireBinding().includeSearch.searchAutoComplete.also {
            it.addTextChangedListener(textWatcher)
        }
        // Tapping the field accepts the current suggestion.
        requireBinding().includeSearch.searchAutoComplete.setOnClickListener {
            applySuggestion(viewModel.searchTerm())
        }
        requireBinding().includeSearch.searchAutoComplete.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(view)
            }
        }
        // The search action applies the suggestion if there is one, and otherwise dismisses the
        // keyboard. Either way the action is consumed, while other IME actions are passed on.
        requireBinding().includeSearch.searchAutoComplete.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var handled = applySuggestion(viewModel.searchTerm())
                if (!handled) {
                    view.clearFocus()
                    hideKeyboard(view)
                    handled = true
                }
                handled
            } else {
                false
            }
        }

        // The hint depends on viewModel.searchTerm(), so it is recomputed whenever the search
        // input data changes.
        viewModel.searchInputData.observe(viewLifecycleOwner) { _ ->
            updateSearchText(binding?.includeSearch?.searchAutoComplete?.text?.toString())
        }

        val component = App.provider
        val feedViewHolderFactory = FeedViewHolderFactory(
            component.imageLoader,
            component.relativeTimeFormatter,
            component.adProvider,
            component.taboolaAdManager,
            component.analyticsTracker,
            component.contentContainer.summaryRepository,
            null
        )
        val viewHolderFactory = ViewHolderFactoryRef(feedViewHolderFactory)
        val viewModelAdapter = SectionAdapter(viewHolderFactory)

        searchRecycler?.also { recycler ->
            enableFastScroll(recycler)
            // The adapter is attached on the first result emission. An empty list shows the empty
            // state, and a non-empty one hides the shadow and shows the list.
            viewModel.searchResultsData.observe(viewLifecycleOwner) { list ->
                if (recycler.adapter == null) {
                    recycler.adapter = viewModelAdapter
                }
                viewModelAdapter.submitItems(list)
                if (list.isEmpty()) {
                    showSearchEmptyState()
                } else {
                    binding?.includeSearch?.searchScrollShadow?.visibility = View.GONE
                    binding?.includeSearch?.searchRecyclerView?.visibility = View.VISIBLE
                }
            }
            // First attach. Each edit detaches the listener, and hideKeyboard schedules it again.
            recycler.addOnScrollListener(scrollListener)
        }

        lceView2?.also { lceView ->
            lceView.animationRes = R.raw.loading_section
            viewModel.loadingData.observe(viewLifecycleOwner) {
                lceView.setState(it)
            }
        }

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.search_refreshContainer)
        refreshLayout?.also { refreshLayout ->
            refreshLayout.setOnRefreshListener {
                // Refresh asks the view model for new results and also redraws the current rows.
                viewModel.refreshSearch()
                viewModelAdapter.notifyDataSetChanged()
            }
        }
        // Has no effect unless autoFocusSearch was already set.
        focusSearchIfEmpty()
    }

    private fun reloadSections() {
        // Every SectionFragment attached to the child manager reloads, including the pager pages
        // kept alive offscreen.
        childFragmentManager.fragments.forEach { fragment ->
            (fragment as? SectionFragment)?.reloadPage()
        }
    }

    fun refreshSectionItems() {
        childFragmentManager.fragments.forEach { fragment ->
            (fragment as? SectionFragment)?.reloadPage()
        }
        // Also redraws the search results when the list is not empty.
        notifyAdaptersChanged()
    }

    private fun showSearchEmptyState() {
        // Empty state: show the scroll shadow and hide the results list. Results arriving reverse
        // this.
        binding?.includeSearch?.searchScrollShadow?.visibility = View.VISIBLE
        binding?.includeSearch?.searchRecyclerView?.visibility = View.GONE
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Snapshots the flags before any observer fires, so shouldUseMainActivity is right from
        // the start.
        loggedIn = viewModel.loggedIn.value == true
        searchActive = viewModel.searchActive.value == true
        binding = HomeBinding.bind(view)
        lceView?.let { lce -> observe(viewModel.lceState) { lce.setState(it) } }

        // The home content gets the top inset, while the menu and search overlays get both the top
        // and bottom insets as padding.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().content) { _, insets ->
            binding?.content?.setPaddingValues(top = insets.systemWindowInsetTop)
            binding?.includeMenu?.homeMenuCoordinator?.setPaddingValues(
                top = insets.systemWindowInsetTop,
                bottom = insets.systemWindowInsetBottom
            )
            binding?.includeSearch?.root?.setPaddingValues(
                top = insets.systemWindowInsetTop,
                bottom = insets.systemWindowInsetBottom
            )
            insets
        }

        // Two independent adapters, one for the tabbed pager and one for the bottom-navigation
        // pager, each with its own section list.
        val adapter = SectionPagerAdapter()
        val bottomNavAdapter = SectionPagerAdapter()
        context?.resources?.also { resources ->
            if (!DeviceProperties.isTablet(resources)) {
                // Phones keep one page alive on each side, while tablets keep ViewPager2's
                // default.
                requireBinding().contentPager.offscreenPageLimit = 1
            }
        }

        requireBinding().contentPager.setPagerTouchSlop()
        requireBinding().contentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Swipes report the new page index to the view model.
                viewModel.setCurrentSection(position)
            }
        })

        // Populates the sections
        observe(viewModel.sectionsWithIndex) { (s, index) ->
            tabsUpdating = true
            // tabsUpdating covers the adapter swap, so selections it causes are not sent back as
            // user choices.
            adapter.sections = s
            binding?.contentPager?.also { pager ->
                if (pager.adapter == null) {
                    pager.adapter = adapter
                }
                tabsUpdating = false
                // Jumps without animation, and only when the index differs.
                if (pager.currentItem != index) {
                    pager.setCurrentItem(index, false)
                }

                // s[index] requires index to be within s. The section id is used as the navigation
                // path only while the bottom pager is on its first page.
                val id = s[index].id
                if (id != null && binding?.bottomNavPager?.currentItem == 0) {
                    navigateTo(id)
                }
            }
        }

        // The bottom pager changes pages only from code.
        binding?.bottomNavPager?.isUserInputEnabled = false
        observe(viewModel.bottomNavSectionsData) { sections ->
            bottomNavAdapter.sections = sections
            binding?.bottomNavPager?.also { pager ->
                if (pager.adapter == null) {
                    pager.adapter = bottomNavAdapter
                }
            }
        }
        // A bottom navigation shortcut past home shows its section in the bottom pager.
        observe(viewModel.bottomNavSelectionData) { (_, index) ->
            binding?.apply {
                // Example: index 2 moves the bottom pager to page 2 and hides the tab pager and
                // tabs. Index 0 or less shows the tabbed content and leaves the bottom pager's
                // page unchanged.
                if (index > 0) bottomNavPager.setCurrentItem(index, false)
                bottomNavPager.isVisible = index > 0
                contentPager.isVisible = index <= 0
                contentTabs.isVisible = index <= 0
            }
        }

        // Tab layout that selects from the section list
        val tabStyler = TabTextStyler(R.style.Tab_Selected, R.style.Tab)
        requireBinding().contentTabs.addOnTabSelectedListener(tabStyler)
        requireBinding().contentTabs.addOnTabSelectedListener(this)

        observe(viewModel.sectionsData) { list ->
            tabsUpdating = true
            binding?.contentTabs?.also { tabs ->
                tabs.removeAllTabs()

                // Tabs are rebuilt from scratch, with titles fetched from the view model by index.
                // The first tab added is selected by TabLayout, and tabsUpdating keeps that
                // selection out of the view model.
                for (section in list.indices) {
                    tabs.addTab(tabs.newTab().also { it.text = viewModel.getSectionTitle(section) })
                }
                // Applies the selected style explicitly to whichever tab ended up selected after
                // the rebuild.
                tabs.getTabAt(tabs.selectedTabPosition)?.let { tabStyler.selectTab(it) }

                // Center the tabs when they fit the screen width
                if (DeviceProperties.isTablet(tabs.resources)) {
                    val layoutParams = tabs.layoutParams as AppBarLayout.LayoutParams
                    val oldWidth = layoutParams.width
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

                    // An unspecified measure gives the natural width. Example: tabs 600 px plus 40
                    // px of margins on a 1200 px screen become fixed and centred. A total of 1300
                    // px becomes scrollable, and the old width is restored.
                    val padding = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    tabs.measure(padding, padding)
                    val totalWidth = (tabs.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin)

                    if (totalWidth > tabs.resources.displayMetrics.widthPixels) {
                        tabs.tabMode = TabLayout.MODE_SCROLLABLE
                        layoutParams.width = oldWidth
                    } else {
                        tabs.tabMode = TabLayout.MODE_FIXED
                        layoutParams.gravity = Gravity.CENTER
                    }
                }
            }
            tabsUpdating = false
        }

        observe(viewModel.menuOpened) { sectionIndex ->
            binding?.contentTabs?.also {
                // Select the tab without firing a section change
                val currentTab = it.selectedTabPosition
                // Selects the tab for the opened section with tabSelecting set, so onTabSelected
                // does not report it again.
                if (sectionIndex != null && currentTab != sectionIndex) {
                    tabSelecting = true
                    it.selectTab(it.getTabAt(sectionIndex))
                    tabSelecting = false
                }
            }
        }

        requireBinding().contentToolbar.setRightButtonClickListener {
            // Opening the menu also reloads every attached section page.
            viewModel.openMenu()
            reloadSections()
        }
        requireBinding().includeMenu.homeMenuToolbar.setRightButtonClickListener(viewModel::closeMenu)

        observe(viewModel.loggedIn) { opened ->
            this.loggedIn = opened!!
            updateBars()
            binding?.includeMenu?.homeMenuCoordinator?.show(opened, animate = true, animDuration = 200)
            activity?.setLightStatusBars(!isDarkTheme())
        }

        // Rows tagged viewType_menuItemSecondary get the secondary holder, and every other view
        // type gets MenuItemViewHolder.
        val menuAdapter = ViewModelAdapter(createViewHolder = { parent: ViewGroup, viewType: Int ->
            if (viewType == R.id.viewType_menuItemSecondary) {
                SecondaryMenuItemViewHolder(parent)
            } else {
                MenuItemViewHolder(parent)
            }
        })
        observe(viewModel.menuItemsData) { items ->
            menuAdapter.submitItems(items)
        }

        requireBinding().includeMenu.homeMenuRecyclerView.also {
            it.adapter = menuAdapter
            // The divider decoration reads levels from the bound holders, so it depends on the
            // holders created by menuAdapter.
            it.addItemDecoration(DividerItemDecoration(it.context))
        }

        // Runs after binding and the menu are ready, and before the searchActive observer, so
        // enterSearch finds the search listeners in place.
        setupSearchView(view, savedInstanceState)

        observe(viewModel.searchActive) { active ->
            searchActive = active!!
            updateBars()
            if (active) {
                enterSearch()
            } else {
                showHomeContent()
            }
            activity?.setLightStatusBars(!isDarkTheme())
        }

        requireBinding().contentToolbar.setExtraButtonClickListener {
            // Refreshes every section in the view model and reloads the attached pages.
            viewModel.refreshAllSections()
            reloadSections()
        }
    }

    private fun isDarkTheme(): Boolean {
        val activity = activity ?: return false
        // Uses the dark app theme while login or search is active, and returns dark when that
        // theme lacks light status bars. Returns false when the fragment is detached.
        val themeResId = if (viewModel.loggedIn.value != true && viewModel.searchActive.value != true) {
            R.style.AppTheme
        } else {
            R.style.AppTheme_Dark
        }
        return !activity.isLightStatusBar(themeResId)
    }

    /**
     * Hides the search overlay and resets its text, hint, results and loading state, then
     * navigates back to the home path.
     */
    private fun showHomeContent() {
        autoFocusSearch = false
        clearSearchListeners()
        binding?.includeSearch?.root?.show(false, animate = true, animDuration = 200)
        binding?.includeSearch?.apply {
            searchAutoCompleteHint.text = null
            // setText(null) passes through the still-attached text watcher, which sends an empty
            // query to the view model and clears the hint.
            searchAutoComplete.setText(null)
        }
        (searchRecycler?.adapter as? ViewModelAdapter)?.apply {
            submitItems(emptyList())
        }

        // Leaves the search loading view in content state for the next entry into search.
        lceView2?.setState(LceState.Content)

        navigateTo(homePath())
    }

    companion object

    // Re-attaches the search scroll listener after a short delay
    private fun scheduleSearchScrollListener() {
        // Cancelling first turns repeated calls into a single attach, 500 ms after the last call.
        scrollJob?.cancel()
        scrollJob = defaultScope.launch {
            delay(500L)
            // Skips the attach if the job was cancelled during the delay.
            if (isActive) {
                // Switches to the main thread before touching the RecyclerView.
                mainScope.launch {
                    searchRecycler?.addOnScrollListener(scrollListener)
                }
            }
        }
    }
}
