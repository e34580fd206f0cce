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
        // Built for each created model, wrapping the provider's services together with the saved
        // state handle of this owner.
        val dependencies =
            App.createProvider().let { provider ->
                UiDependencies(
                    provider.context,
                    provider.dependencies,
                    provider.accessibilityProvider,
                    provider.analyticsProvider,
                    provider.nielsenTracker,
                    provider.deepLinkRouter,
                    provider.imageLoader,
                    provider.timeProvider,
                    provider.adProvider,
                    handle,
                    provider.showLiveVideoHidden
                )
            }

        // Returns a SummaryViewModel whatever model class was asked for, so this factory must only
        // be used where that type is requested.
        @Suppress("UNCHECKED_CAST")
        return SummaryViewModel(
            dependencies.repositoryProvider.getLaunchViewModel(),
            dependencies.repositoryProvider.newsRepository,
            dependencies.accessibilityProvider,
            dependencies.imageProvider,
            dependencies.deepLinkDispatcher,
            dependencies.analyticsProvider,
            dependencies.timeProvider,
            dependencies.application.resources,
            dependencies.savedStateHandle
        ) as T
    }
}
