/*
 * Shows the what's-new notification onboarding as a dialog and forwards its button taps and
 * lifecycle steps to a fragment-scoped NotificationsOnboardingViewModel. The nested factory builds
 * that view model from App.provider with the analytics tracker, relative time formatter, both
 * repositories and resources. Each resume calls onResumeCheck and then logs a Firebase screen
 * view. Each stop calls onLeave before the base stop runs. The close, choose-topics and
 * maybe-later controls map to onExit, onChooseTopics and onMaybeLater.
 */
package nz.co.obretor.news.ui.notifications

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import app.ui.content.BaseDialogFragment
import app.ui.content.UiDependencies
import app.ui.util.setLightStatusBars
import nz.co.obretor.news.App
import nz.co.obretor.news.R
import notifications.NotificationsOnboardingViewModel

class NotificationsWhatsNewFragment : BaseDialogFragment<NotificationsOnboardingViewModel>(R.layout.fragment_notifications_whats_new) {

    override val viewModel: NotificationsOnboardingViewModel by viewModels({ this }) {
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
            val analyticsProvider = uiDependencies.analyticsProvider
            val timeProvider = uiDependencies.timeProvider
            val resources = uiDependencies.context.resources
            val summaryRepository = uiDependencies.repositoryProvider.summaryRepository
            val newsRepository = uiDependencies.repositoryProvider.newsRepository

            return NotificationsOnboardingViewModel(
                analyticsProvider,
                timeProvider,
                summaryRepository,
                newsRepository,
                resources
            ) as T
        }
    }

    internal companion object {
        private const val ONBOARDING_SCREEN: String = "/notifications-whats-new"
    }

    /**
     * Calls FirebaseAnalytics directly instead of a base helper, and sets the same path as both
     * screen name and screen class. It runs on every resume, so each return to the dialog logs
     * another view.
     */
    fun logScreenView() {
        val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to ONBOARDING_SCREEN,
                FirebaseAnalytics.Param.SCREEN_CLASS to ONBOARDING_SCREEN
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, and always before the screen view is logged.
        viewModel.onResumeCheck()
        logScreenView()
    }

    override fun onStop() {
        // onLeave runs before super.onStop, while the fragment is still in the started state.
        viewModel.onLeave()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById with ?. skips any id that is missing from the layout without error, unlike
        // requireViewById, which throws.
        view.findViewById<View>(R.id.dialog_container)?.setOnClickListener {
            // Intentionally empty: consumes clicks on the dialog container
        }
        view.findViewById<AppCompatImageView>(R.id.onboarding_close)?.setOnClickListener {
            viewModel.onExit()
        }
        view.findViewById<Button>(R.id.onboarding_choose)?.setOnClickListener {
            viewModel.onChooseTopics()
        }
        view.findViewById<Button>(R.id.onboarding_later)?.setOnClickListener {
            viewModel.onMaybeLater()
        }
    }

    /**
     * Hook from BaseDialogFragment. This dialog passes light = false, the same value the
     * good-choice screen sets in onStart.
     */
    override fun updateSystemBars() {
        requireActivity().setLightStatusBars(light = false)
    }
}
