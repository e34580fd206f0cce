/*
 * Shows the intro screen of the onboarding flow outside the main activity, backed by an
 * IntroViewModel from a nested factory. The factory builds a fresh UiDependencies from the
 * app-wide provider and the saved-state handle. It then gives the view model the summary and news
 * repositories and the app resources. setupContent adds nothing, and onStart turns light status
 * bars off each time the fragment starts.
 */
package nz.co.obretor.news.ui.onboarding

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ads.DebugFlags
import app.ui.content.BaseNavigationFragment
import app.ui.content.UiDependencies
import onboarding.IntroViewModel
import app.ui.util.setLightStatusBars
import nz.co.obretor.news.App
import nz.co.obretor.news.R

class IntroFragment : BaseNavigationFragment<IntroViewModel>(R.layout.fragment_intro) {

    override fun shouldUseMainActivity(): Boolean = false

    override val viewModel: IntroViewModel by viewModels {
        // Passing the fragment's arguments as defaultArgs makes them the initial values of the
        // SavedStateHandle that create receives.
        SavedStateViewModelFactory(this, arguments)
    }

    override fun setupContent() {

    }

    override fun onStart() {
        super.onStart()
        requireActivity().setLightStatusBars(false)
    }

    class SavedStateViewModelFactory(
        owner: Fragment,
        defaultArgs: Bundle?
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
            // Returns an IntroViewModel whatever modelClass is passed; the viewModels delegate
            // above only ever asks for that type.
            return IntroViewModel(
                uiDeps.repositoryProvider.summaryRepository,
                uiDeps.repositoryProvider.newsRepository,
                uiDeps.context.resources,
            ) as T
        }
    }
}
