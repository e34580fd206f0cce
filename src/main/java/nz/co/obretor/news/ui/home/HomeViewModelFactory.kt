/*
 * Builds the home screen's view model through the saved-state factory. Each create call gathers
 * app-wide services from App.provider, plus the SavedStateHandle, into a UiDependencies bundle. It
 * then passes selected parts of that bundle to a new SummaryViewModel. The requested modelClass
 * and key are not consulted, so whatever class is asked for, a SummaryViewModel comes back.
 */
package nz.co.obretor.news.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ui.content.UiDependencies
import nz.co.obretor.news.App
import app.home.SummaryViewModel

class HomeViewModelFactory(
    owner: Fragment,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The handle arrives with each create call from the saved-state base class, so it is
        // packed into the bundle here rather than held by the factory.
        val dependencies =
            App.provider.let { provider ->
                UiDependencies(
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
            }

        // The cast is unchecked, so a modelClass that SummaryViewModel does not satisfy fails only
        // where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return SummaryViewModel(
            dependencies.repositoryProvider.summaryRepository,
            dependencies.repositoryProvider.newsRepository,
            dependencies.accessibilityProvider,
            dependencies.imageProvider,
            dependencies.deepLinkDispatcher,
            dependencies.analyticsProvider,
            dependencies.timeProvider,
            dependencies.context.resources,
            dependencies.savedStateHandle
        ) as T
    }
}
