/*
 * Shows the notifications confirmation screen, where the user allows or declines, and forwards
 * lifecycle steps and button taps to an OnboardingConfirmationViewModel. The nested factory reads
 * isOnboardingFlow from the navigation arguments through the fragment it holds. It passes that
 * flag into the view model along with analytics, the summary and news repositories, and resources
 * taken from a fresh UiDependencies. The view model hears onResumed on every resume and onStopped
 * on every stop, and the back, allow and don't-allow taps go straight to it.
 */
package nz.co.obretor.news.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import app.ads.DebugFlags
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import ui.view.setPaddings as setPadding
import onboarding.OnboardingConfirmationFragmentArgs
import onboarding.OnboardingConfirmationViewModel
import app.ui.util.setLightStatusBars
import nz.co.obretor.news.App
import nz.co.obretor.news.R

class OnboardingConfirmationFragment : BaseNavigationFragment<OnboardingConfirmationViewModel>(R.layout.fragment_onboarding_confirm) {

    private val args: OnboardingConfirmationFragmentArgs by navArgs()

    override val viewModel: OnboardingConfirmationViewModel by viewModels {
        // The factory also gets the fragment itself so that create can read the navigation args;
        // create runs lazily, on the first access to viewModel.
        ConfirmationViewModelFactory(this, arguments, this)
    }

    override fun setupContent() {
        // Runs whenever the base class calls setupContent, so each time it does, one screen view
        // is recorded under this path.
        logScreenView("/notifications-confirmation")
    }

    override fun shouldUseMainActivity(): Boolean = false

    override fun onResume() {
        super.onResume()
        viewModel.onResumed()
    }

    override fun onStart() {
        super.onStart()
        requireActivity().setLightStatusBars(false)
    }

    override fun onStop() {
        // The view model is told of the stop before the fragment runs its own stop handling.
        viewModel.onStopped()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep the content clear of the system bars and consume those insets
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            view.setPadding(
                top = insets.systemWindowInsetTop,
                bottom = insets.systemWindowInsetBottom
            )
            // These shrunk insets, reduced at top and bottom by exactly what became padding, are
            // what child views receive, so they do not pad again; left and right pass through
            // unchanged.
            insets.inset(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
        }
        view.requireViewById<AppCompatImageView>(R.id.onboarding_back).setOnClickListener { viewModel.onBack() }
        // Allow sends true and don't-allow sends false to the same handler, so the view model
        // tells the two choices apart only by this flag.
        view.requireViewById<Button>(R.id.onboarding_allow).setOnClickListener { viewModel.onPermissionChoice(true) }
        view.requireViewById<Button>(R.id.onboarding_dontallow).setOnClickListener { viewModel.onPermissionChoice(false) }
    }

    class ConfirmationViewModelFactory(
        owner: Fragment,
        defaultArgs: Bundle?,
        private val fragment: OnboardingConfirmationFragment
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val provider = App.provider
            val uiDeps = UiDependencies(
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
                DebugFlags.isDebug,
            )
            return OnboardingConfirmationViewModel(
                fragment.args.isOnboardingFlow,
                uiDeps.analyticsProvider,
                uiDeps.repositoryProvider.summaryRepository,
                uiDeps.repositoryProvider.newsRepository,
                uiDeps.context.resources
            ) as T
        }
    }
}
