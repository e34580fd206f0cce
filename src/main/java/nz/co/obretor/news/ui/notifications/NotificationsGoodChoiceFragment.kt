/*
 * Shows the confirmation screen that follows a notification choice, drawn edge to edge with
 * padding taken from the system bar insets. The nested factory builds a fragment-scoped
 * NotificationsGoodChoiceViewModel from App.provider, passing the summary and news repositories
 * and resources. The screen logs a screen view under its path and sets light = false on the status
 * bars at every start. The back image calls onContinue, so leaving by that button counts as
 * continuing, not as cancelling.
 */
package nz.co.obretor.news.ui.notifications

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import app.ui.util.setLightStatusBars
import ui.view.setPaddings as applyPadding
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import notifications.NotificationsGoodChoiceViewModel

class NotificationsGoodChoiceFragment :
    BaseNavigationFragment<NotificationsGoodChoiceViewModel>(R.layout.fragment_notifications_good_choice) {

    override fun shouldUseMainActivity(): Boolean = false

    override fun setupContent() {
        logScreenView(GOOD_CHOICE_SCREEN)
    }

    internal companion object {
        private const val GOOD_CHOICE_SCREEN = "/notifications-good-choice"

        /**
         * Pads the root by the top and bottom system window insets, then returns the insets with
         * those amounts removed, so child views see nothing left to pad. For example, a 63 px
         * status bar and 48 px navigation bar give padding of 63 and 48, and the returned insets
         * report 0 for both. Left and right insets pass through unchanged because zero is removed
         * from them.
         */
        private fun applyWindowInsets(
            view: View,
            insetsView: View,
            windowInsets: WindowInsetsCompat
        ): WindowInsetsCompat {
            // Left and right padding keep their defaults
            view.applyPadding(
                top = windowInsets.systemWindowInsetTop,
                bottom = windowInsets.systemWindowInsetBottom
            )
            val insetsOnly = windowInsets.inset(
                0,
                windowInsets.systemWindowInsetTop,
                0,
                windowInsets.systemWindowInsetBottom
            )
            return insetsOnly
        }
    }

    override val viewModel: NotificationsGoodChoiceViewModel by viewModels({ this }) {
        ViewModelFactory(
            this,
            arguments
        )
    }

    class ViewModelFactory(saveStateOwner: Fragment, defaultArgs: Bundle?) :
        AbstractSavedStateViewModelFactory(saveStateOwner, defaultArgs) {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val appContainer = App.provider
            val uiDependencies = UiDependencies(
                context = appContainer.context,
                repositoryProvider = appContainer.contentContainer,
                accessibilityProvider = appContainer.accessibilityProvider,
                analyticsProvider = appContainer.analyticsTracker,
                nielsenAnalyticsProvider = appContainer.nielsenTracker,
                deepLinkDispatcher = appContainer.deepLinkRouter,
                imageProvider = appContainer.imageLoader,
                timeProvider = appContainer.relativeTimeFormatter,
                showLiveVideoHidden = appContainer.showLiveVideoHidden,
                adProvider = appContainer.adProvider,
                savedStateHandle = handle
            )
            val resources = uiDependencies.context.resources
            val summaryRepository = uiDependencies.repositoryProvider.summaryRepository
            val newsRepository = uiDependencies.repositoryProvider.newsRepository

            return NotificationsGoodChoiceViewModel(
                summaryRepository,
                newsRepository,
                resources
            ) as T
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every onStart, not only once, so light = false is applied again when the user
        // comes back to this screen from another that changed the status bar style.
        requireActivity().setLightStatusBars(light = false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener runs on each inset dispatch, for example after rotation, and sets the
        // padding from the current inset values each time.
        ViewCompat.setOnApplyWindowInsetsListener(view) { insetsView, windowInsets ->
            applyWindowInsets(view, insetsView, windowInsets)
        }
        view.requireViewById<AppCompatImageView>(R.id.onboarding_back).setOnClickListener {
            // The back arrow moves the flow forward through onContinue rather than popping the
            // screen itself.
            viewModel.onContinue()
        }
    }
}
