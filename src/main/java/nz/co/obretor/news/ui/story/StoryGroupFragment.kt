/*
 * Presents a set of stories as swipeable pages in a ViewPager2, one StoryFragment per page, under
 * a toolbar whose right button shares the visible story. StoryViewModel is built from the
 * navigation arguments and app-wide dependencies. It publishes the story list with a selected
 * index, which the fragment feeds into StoryPagerAdapter and the pager position, while page
 * selections flow back through onSwipe. The binding exists only between onViewCreated and
 * onDestroyView, so members that may run outside that window reach it with null-safe calls.
 */
package nz.co.obretor.news.ui.story

import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.bindings.StoryGroupBinding
import com.google.android.material.appbar.AppBarLayout
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import app.story.nav.StoryFragmentArgs
import app.story.nav.StoryGroupFragmentArgs
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.common.components.CustomToolbar
import util.setupPager
import ui.view.setPaddings

class StoryGroupFragment : BaseNavigationFragment<StoryViewModel>(R.layout.fragment_story_group) {
  companion object

  /**
   * One page of the group; a null fromSectionId makes the page fall back to the group's
   * fromLocationId when its arguments are built.
   */
  data class StoryInfo(
    val storyId: String,
    val fromSectionId: String?,
    val isVideoLead: Boolean = false
  )

  private val args by navArgs<StoryGroupFragmentArgs>()
  private var binding: StoryGroupBinding? = null
  /**
   * Throws if read before onViewCreated or after onDestroyView, so it is used only inside
   * onViewCreated.
   */
  private val nonNullBinding: StoryGroupBinding get() = binding!!
  private var updatingPager = false

  override val viewModel: StoryViewModel by viewModels(factoryProducer = {
    object : AbstractSavedStateViewModelFactory(this, arguments) {
      /**
       * The same SavedStateHandle goes into UiDependencies and from there into StoryViewModel, so
       * the view model's saved state survives process death.
       */
      override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val provider = App.provider
        val dependencies = UiDependencies(
          provider.context,
          provider.contentContainer,
          provider.accessibilityProvider,
          provider.analyticsTracker,
          provider.nielsenTracker,
          provider.deepLinkRouter,
          provider.imageLoader,
          provider.relativeTimeFormatter,
          provider.adProvider,
          handle,
          false
        )
        // The cast is unchecked because the factory returns a StoryViewModel whatever modelClass
        // is requested.
        @Suppress("UNCHECKED_CAST")
        return StoryViewModel(
          initialStoryId = args.storyId,
          sourceLabel = args.fromLocationId,
          fromModuleTitle = args.fromLocationTitle.orEmpty(),
          summaryRepository = dependencies.repositoryProvider.summaryRepository,
          contentRepository = dependencies.repositoryProvider.newsRepository,
          analyticsProvider = dependencies.analyticsProvider,
          resources = dependencies.context.resources,
          savedStateHandle = dependencies.savedStateHandle
        ) as T
      }
    }
  })

  override fun trackBackNavigation(fromBack: Boolean) {
    super.trackBackNavigation(fromBack)
    // The reported origin is the first non-null of analytics id, location id and location title,
    // else "/"; with only a title "World" set, "World" is sent.
    viewModel.onNavigate((args.fromAnalyticsId ?: args.fromLocationId ?: args.fromLocationTitle ?: "/"), fromBack)
  }

  override fun setupContent() {
  }

  override fun shouldUseMainActivity(): Boolean = false

  override fun createToolbar(view: View): CustomToolbar? = view.findViewById(R.id.story_group_toolbar)

  private fun onShareClicked() {
    // If no created child fragment has this id, share does nothing.
    val currentStoryId = viewModel.currentStoryId
    val fragments = childFragmentManager.fragments.filterIsInstance<StoryFragment>()
    val fragment = fragments.find { it.getStoryId() == currentStoryId }
    fragment?.onShareClicked()
  }

  /**
   * Reaches only the StoryFragments the pager currently holds, not every story in the list.
   */
  fun refreshStories() {
    childFragmentManager
      .fragments
      .filterIsInstance<StoryFragment>()
      .forEach {
        it.refreshContent()
      }
  }

  private fun applyInsets(@Suppress("UNUSED_PARAMETER") v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // Pads the coordinator's top by the system window inset so content sits below the status bar;
    // the insets are returned unconsumed.
    binding?.storyGroupCoordinator?.setPaddings(top = insets.systemWindowInsetTop)
    return insets
  }

  fun setPagerEnabled(enable: Boolean) {
    binding?.storyGroupContentPager?.let {
      val params = it.layoutParams as CoordinatorLayout.LayoutParams
      // With true, the scrolling behavior is removed, swiping is disabled and the app bar is
      // hidden; with false, all three are reversed.
      params.behavior = if (enable) null else AppBarLayout.ScrollingViewBehavior()
      it.isUserInputEnabled = !enable
      binding?.storyGroupAppBarLayout?.apply {
        visibility = if (enable) View.GONE else View.VISIBLE
      }
      // Needed so the coordinator lays out again with the changed behavior and app bar visibility.
      it.requestLayout()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Releases the binding so the destroyed view hierarchy is not kept alive by the fragment.
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding = StoryGroupBinding.bind(view)
    ViewCompat.setOnApplyWindowInsetsListener(nonNullBinding.storyGroupCoordinator, ::applyInsets)

    toolbar?.let {
      observe(viewModel.shareVisibleLiveData) { show ->
        it.setShowRightButton(show!!)
        it.setRightButtonContentDescription("Share article")
      }
      it.setRightButtonClickListener(::onShareClicked)
      it.visibility = View.VISIBLE
    }

    val pagerAdapter = StoryPagerAdapter()
    nonNullBinding.storyGroupContentPager.setupPager()

    nonNullBinding.storyGroupContentPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        viewModel.onSwipe(position)
      }
    })

    // Stories are submitted before the adapter is attached, so on the first emission the pager's
    // first layout already sees the full list.
    observe(viewModel.storyGroupsLiveData) { (stories, selected) ->
      updatingPager = true
      pagerAdapter.submitStories(stories)

      binding?.storyGroupContentPager?.let {
        if (it.adapter == null) it.adapter = pagerAdapter
        // Jumps without animation, and only when the position differs; selected must be a valid
        // index into stories, so an empty list fails here.
        if (it.currentItem != selected) it.setCurrentItem(selected, false)
        updatingPager = false
        stories[selected].storyId
      }
    }
  }

  inner class StoryPagerAdapter : FragmentStateAdapter(this@StoryGroupFragment) {
    private var stories: List<StoryInfo> = emptyList()

    /**
     * Page ids are the hash of storyId, so two stories whose ids hash alike are treated as the
     * same page.
     */
    private fun idOf(story: StoryInfo): Long = story.storyId.hashCode().toLong()

    fun submitStories(value: List<StoryInfo>) {
      val newIds = value
      // Compares list instances: the same list is skipped, while a new list with equal items is
      // diffed and dispatches no changes.
      if (stories !== newIds) {
        val oldIds = stories
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
          override fun getOldListSize(): Int = oldIds.size
          override fun getNewListSize(): Int = newIds.size
          override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            idOf(oldIds[oldItemPosition]) == idOf(newIds[newItemPosition])
          // Contents always match, so only insertions, removals and moves are dispatched and
          // existing pages are never recreated.
          override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true
        })
        // The new list must be in place before dispatch, because the adapter's callbacks read
        // stories.
        stories = value
        result.dispatchUpdatesTo(this)
      }
    }

    override fun getItemId(position: Int): Long = idOf(stories[position])

    override fun containsItem(itemId: Long): Boolean {
      // FragmentStateAdapter uses this to drop fragments and saved state whose ids have left the
      // list.
      return stories.any { idOf(it) == itemId }
    }

    override fun getItemCount(): Int = stories.size

    override fun createFragment(position: Int): StoryFragment {
      val storyInfo = stories[position]
      val storyFragment = StoryFragment()

      // Use the story's own section id when it has one, otherwise the section this group was opened from
      val sectionId = storyInfo.fromSectionId ?: args.fromLocationId
      val sectionTitle = args.fromLocationTitle
      // Example: with no group analytics id and a story section "sport", "sport" is used; if both
      // are null, the group's fromLocationId is used.
      val fromAnalyticsId = this@StoryGroupFragment.args.fromAnalyticsId
        ?: (storyInfo.fromSectionId ?: this@StoryGroupFragment.args.fromLocationId)

      val fragmentArgs = StoryFragmentArgs(
        storyId = storyInfo.storyId,
        isVideoLead = storyInfo.isVideoLead,
        isStandalone = false,
        fromAnalyticsId = fromAnalyticsId,
        fromLocationId = sectionId,
        fromLocationTitle = sectionTitle
      ).toBundle()

      storyFragment.arguments = fragmentArgs
      return storyFragment
    }
  }
}
