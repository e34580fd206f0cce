/*
 * Hosts the navigation graph and a bottom navigation bar whose items are filled from the section
 * list that the activity's view model publishes. Taps on the bar become calls to the view model's
 * onSectionClicked. The view model answers through its actions stream, which NavActionHandler
 * turns into navigation, back presses, dialogs or toasts. SectionViewModelFactory builds that view
 * model from the App provider's services and a saved state handle seeded with the launch intent's
 * extras. The suppressSelection flag links resetSelection to navigateToSection, so a programmatic
 * return to home reaches the view model marked as suppressed.
 */
package nz.co.obretor.news.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import com.chartbeat.androidsdk.Tracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ui.content.BaseNavigationFragment
import app.ui.content.NavigationAction
import app.ui.content.UiDependencies
import app.ads.DebugFlags
import ui.view.setWidth
import app.fragment.FragmentVisibilityActivity
import kotlin.math.min
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.SectionInfo
import nz.co.obretor.news.ui.dialog.AlertDialogFragment
import nz.co.obretor.news.ui.gallery.GalleryFragment
import nz.co.obretor.news.ui.home.HomeFragment
import nz.co.obretor.news.ui.onboarding.OnboardingTopicsFragment
import nz.co.obretor.news.ui.search.SearchFragment
import nz.co.obretor.news.ui.section.ReporterFragment
import nz.co.obretor.news.ui.section.SectionFragment
import nz.co.obretor.news.ui.settings.SettingsFragment
import nz.co.obretor.news.ui.story.StoryFragment
import nz.co.obretor.news.ui.story.StoryGroupFragment
import app.section.SectionsViewModel as SectionViewModel
import app.ui.util.handleLinkIntent
import app.ui.util.hideSystemBars
import app.ui.util.lockOrientationByDevice
import app.ui.util.showSystemBars

class MainActivity : FragmentVisibilityActivity(R.layout.activity_main) {

  /**
   * Lazy, so the lookup runs on first use, once the layout holding nav_host_fragment is in place.
   */
  private val navController by lazy { findNavController(R.id.nav_host_fragment) }
  /**
   * No openable layout is set, and the fallback listener returns false, so navigateUp reports
   * false when the graph has nothing left to pop.
   */
  val appBarConfiguration by lazy {
    AppBarConfiguration
        .Builder(navController.graph)
        .setOpenableLayout(null)
        .setFallbackOnNavigateUpListener { false }
        .build()
  }

  /**
   * The factory producer runs when the view model is first requested, so App.provider must be
   * ready by then.
   */
  val viewModel by viewModels<SectionViewModel>(factoryProducer = SectionViewModelFactory(this))
  private var bottomNavBar: ConstraintLayout? = null
  private var bottomNavigation: BottomNavigationView? = null
  /**
   * True only for the duration of resetSelection, and forwarded to onSectionClicked with every
   * section tap.
   */
  private var suppressSelection = false

  /**
   * Any touch hides the soft keyboard when the focused view is not an EditText or
   * AutoCompleteTextView. The event is passed on in every case.
   */
  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    currentFocus?.let {
      if (it !is AutoCompleteTextView && it !is EditText) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
      }
    }
    return super.dispatchTouchEvent(ev)
  }


  override fun navigateUp(): Boolean = navController.navigateUp(appBarConfiguration)

  /**
   * These are the fragments inside the nav host. The call throws a NullPointerException when there
   * is no primary navigation fragment.
   */
  override fun getSupportFragments() = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments!!

  /**
   * Forwards the change to each listed fragment type in the nav host. Fragments of any other type
   * are skipped.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    for (fragment in getSupportFragments()) {
      when (fragment) {
        is StoryFragment -> fragment.onConfigurationUpdated()
        is SectionFragment -> fragment.onConfigurationUpdated()
        is ReporterFragment -> fragment.onConfigurationUpdated()
        is HomeFragment -> fragment.onConfigurationUpdated()
        is StoryGroupFragment -> fragment.onConfigurationUpdated()
        is GalleryFragment -> fragment.onConfigurationUpdated()
        is OnboardingTopicsFragment -> fragment.onConfigurationUpdated()
        is SettingsFragment -> fragment.onConfigurationUpdated()
        is SearchFragment -> fragment.onConfigurationUpdated()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    lockOrientationByDevice()
    super.onCreate(savedInstanceState)
    Tracker.setupTracker("YOUR_CHARTBEAT_ACCOUNT_ID", "publisher.example", applicationContext)
    val intent = this.intent
    when {
      // When handleLinkIntent accepts the launch intent, the activity finishes here, before any
      // observer or view is set up.
      handleLinkIntent(intent) -> {
        finish()
        return
      }
    }
    showSystemBars()

    // Each event is handed to NavActionHandler through consumeWith.
    viewModel.actions.observe(this) { event ->
      event.consumeWith(NavActionHandler(this))
    }

    bottomNavBar = findViewById(R.id.bottom_nav_bar)
    bottomNavigation = findViewById(R.id.shortcuts_bottom_navigation)
    // Returning true lets the bar mark the tapped item as selected.
    bottomNavigation?.setOnItemSelectedListener {
      navigateToSection(it)
      true
    }
    // A tap on the item that is already selected still reaches the view model, with isReselect set
    // to true.
    bottomNavigation?.setOnItemReselectedListener {
      navigateToSection(it, true)
    }

    // The section with id "/" or isHome true renames the home item, and the other sections fill
    // slots 1 and up in order, with i counting the slots used. For example, home plus three
    // sections leaves i at 4, so the width becomes min(max, itemWidth × 4) and slot 4 is removed.
    // Sections past the fourth get no item, because sectionMenuId returns null for 5 and up, but
    // they still raise i. A null list throws.
    viewModel.sections.observe(this) { sectionInfo ->
      var i = 1
      sectionInfo!!.forEach { section ->
        if (section.id == "/" || section.isHome == true) {
          // Set the first navigation item to represent the home page
          bottomNavigation?.menu?.findItem(R.id.bottom_navigation_home)?.title = section.title
        } else {
          // Set the remaining navigation items to the other sections
          addSectionItem(i++, section)
        }
      }

      val maxBottomNavigationWidth = resources.getDimensionPixelSize(R.dimen.bottom_nav_bar_max_width)
      val bottomNavigationItemWidth = resources.getDimensionPixelSize(R.dimen.bottom_nav_bar_item_width)
      val newWidth = min(maxBottomNavigationWidth, bottomNavigationItemWidth * i)
      bottomNavigation?.setWidth(newWidth)

      // Remove all unused navigation items
      while (i < 5) {
        hideSectionItem(i++)
      }
    }

    // The bar container is visible only while loading is true. A null value throws.
    viewModel.loading.observe(this) { loading ->
      bottomNavBar?.let {
        it.visibility = if (loading!!) View.VISIBLE else View.GONE
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Unlike in onCreate, a handled link does not finish the running activity.
    handleLinkIntent(intent)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    (getSupportFragments().firstOrNull() as? BaseNavigationFragment<*>)?.setMenuItemSelected(true)
    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume. onStop pairs with it by calling clearLoading.
    viewModel.observeUpdates()

    App.initAnalytics(App.provider.context)
  }

  override fun onStop() {
    super.onStop()
    viewModel.clearLoading()
  }

  /**
   * Return the correct Bottom Navigation bar icon according to section passed in.
   */
  @DrawableRes
  fun getSectionIcon(section: String): Int {
    // The match ignores case, so "Latest" gets the latest icon, and any other id gets the default
    // icon.
    return when {
      section.equals("popular", true) -> {
        R.drawable.ic_bottom_nav_popular
      }
      section.equals("latest", true) -> {
        R.drawable.ic_bottom_nav_latest
      }
      else -> {
        R.drawable.ic_bottom_nav_default
      }
    }
  }

  /**
   * Navigate to a section.
   *
   * @param item       The menu item who's id matching the section
   * @param isReselect True if the item was reselected
   */
  fun navigateToSection(item: MenuItem, isReselect: Boolean = false) {
    // Maps menu ids to slot indexes 0 to 4. An unknown id falls back to 0, the home slot. In debug
    // builds that id is also logged and recorded as a non-fatal exception in Crashlytics.
    val sectionIndex = when (item.itemId) {
      R.id.bottom_navigation_home -> 0
      R.id.bottom_navigation_section_one -> 1
      R.id.bottom_navigation_section_two -> 2
      R.id.bottom_navigation_section_three -> 3
      R.id.bottom_navigation_section_four -> 4

      else -> {
        if (DebugFlags.isDebug) {
          val message = "Unknown section id: ${item.itemId}"
          if (message.isNotEmpty()) Firebase.crashlytics.log(message)
          Firebase.crashlytics.recordException(RuntimeException(message))
        }
        0
      }
    }
    // The URL of the first nav-host fragment when it is a HomeFragment or SectionFragment, and
    // null otherwise.
    val sectionUrl = when (val fragment = supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull()) {
      is HomeFragment -> fragment.sectionUrl()
      is SectionFragment -> fragment.sectionUrl()
      else -> null
    }
    viewModel.onSectionClicked(sectionIndex, sectionUrl, isReselect, suppressSelection)
  }

  /**
   * Position 0, the home slot, maps to null, so addSectionItem and hideSectionItem never touch the
   * home item.
   */
  fun sectionMenuId(position: Int) = when (position) {
    1 -> R.id.bottom_navigation_section_one
    2 -> R.id.bottom_navigation_section_two
    3 -> R.id.bottom_navigation_section_three
    4 -> R.id.bottom_navigation_section_four
    else -> null
  }

  fun hideSectionItem(position: Int) {
    sectionMenuId(position)?.let { menuId ->
      val menuItem = bottomNavigation?.menu?.findItem(menuId) ?: return
      bottomNavigation?.menu?.removeItem(menuItem.itemId)
    }
  }

  fun resetSelection() {
    // Setting selectedItemId runs the bar's selection listener within this assignment, so
    // navigateToSection sees the flag as true only during this call.
    suppressSelection = true
    bottomNavigation?.selectedItemId = R.id.bottom_navigation_home
    suppressSelection = false
  }

  /**
   * Full-screen video: the system bars and the bottom navigation are hidden.
   */
  fun enterFullScreen() {
    hideSystemBars()
    bottomNavBar?.visibility = View.GONE
  }

  /**
   * Back from full-screen video: the system bars return, and the bottom navigation when the
   * sections show it.
   */
  fun exitFullScreen() {
    showSystemBars()
    // Uses the same rule as the loading observer: the bar is visible only when loading is true.
    bottomNavBar?.visibility = if (viewModel.loading.value == true) View.VISIBLE else View.GONE
  }

  fun refreshSections() {
    viewModel.refreshLoading()
  }

  fun reloadSections() {
    viewModel.refresh()
  }

  fun addSectionItem(position: Int, section: SectionInfo.Section) {
    sectionMenuId(position)?.let { menuId ->
      val menuItem = bottomNavigation?.menu?.findItem(menuId)?.apply {
        title = section.title
      } ?: bottomNavigation?.menu?.add(0, menuId, 0, section.title)

      // The icon is chosen from the section id, and a null id goes through getSectionIcon's
      // default case.
      menuItem?.setIcon(getSectionIcon(section.id ?: ""))
    }
  }

  private class SectionViewModelFactory(
      private val owner: MainActivity
  ) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
      val activity = owner as ComponentActivity
      // The intent extras become the default arguments of the SavedStateHandle passed to create.
      val defaultArgs = activity.intent?.extras
      return object : AbstractSavedStateViewModelFactory(activity, defaultArgs) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
          val provider = App.provider
          // Bundles the provider's services with the handle. From it, only repositoryProvider,
          // analyticsProvider and timeProvider are read below.
          val uiDependencies = UiDependencies(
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
              provider.showLiveVideoHidden
          )
          val launchViewModel = uiDependencies.repositoryProvider.summaryRepository
          val newsRepository = uiDependencies.repositoryProvider.newsRepository
          // The unchecked cast returns a SectionViewModel whatever class is asked for. The only
          // caller here is the viewModels delegate above, which requests SectionViewModel.
          return SectionViewModel(
              launchViewModel,
              newsRepository,
              uiDependencies.analyticsProvider,
              uiDependencies.timeProvider,
              activity.resources
          ) as T
        }
      } as ViewModelProvider.Factory
    }
  }

  private class NavActionHandler(
      private val activity: MainActivity
  ) : (NavigationAction) -> Unit {
    override fun invoke(action: NavigationAction) {
      when (action) {
        is NavigationAction.Navigate -> {
          activity.navController.navigate(action.destination, action.arguments)
        }
        NavigationAction.Back -> {
          // Any exception thrown by onBackPressed is caught and dropped.
          try {
            activity.onBackPressed()
          } catch (ignored: Exception) {
          }
        }
        is NavigationAction.ShowDialog -> {
          // The dialog is added to the activity's fragment manager under the dialog's own tag.
          AlertDialogFragment.newInstance(action.dialog)
              .show(activity.supportFragmentManager, action.dialog.tag)
        }
        is NavigationAction.ShowToast -> {
          // Uses the duration carried by the action.
          Toast.makeText(activity, action.message, action.duration).show()
        }
        else -> {
        }
      }
    }
  }
}
