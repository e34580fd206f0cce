/*
 * Shows one reporter's page as a section screen, reading the reporter id, title and analytics id
 * from the navigation arguments. A toolbar behaviour built lazily from the reporter id serves as
 * the layout config. The same object is handed to the view model, which a saved-state factory
 * builds from app-wide dependencies. Reloading reopens the reporter id as a URL. The screen always
 * reports itself as restorable and never as the latest section.
 */
package nz.co.obretor.news.ui.section

import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import app.ads.DebugFlags
import app.ui.content.UiDependencies as PresenterDependencies
import nz.co.obretor.news.App
import app.reporter.ReporterFragmentArgs
import app.reporter.ReporterSectionPresenter
import app.reporter.SectionController
import app.reporter.ToolbarSectionBehaviour

class ReporterFragment : SectionController<ReporterSectionPresenter>() {
    private val navArgs by navArgs<ReporterFragmentArgs>()

    private val args: ReporterFragmentArgs
        get() = navArgs

    /**
     * Built on first read without locking, so it must only be read from one thread; the view model
     * factory reaches it through getLayoutConfig, so the fragment and presenter share one
     * instance.
     */
    private val presenter by lazy(LazyThreadSafetyMode.NONE) {
        App.provider.let { provider ->
            ToolbarSectionBehaviour(provider.analyticsTracker, args.reporterId)
        }
    }

    override fun hasActionBar(): Boolean {
        return true
    }

    /**
     * Reloads a section page for the original section given the arguments passed in.
     */
    override fun reloadPage() {
        openUrl(args.reporterId)
    }

    override val sectionName: String? get() {
        return args.reporterSectionTitle
    }

    override val pageId: String get() {
        return args.reporterId
    }

    override fun getSectionKey(): String? {
        return args.fromAnalyticsId
    }

    override val isLatestSection: Boolean
        get() = false

    override val isRestorable: Boolean
        get() { return true }

    override fun getLayoutConfig(): ToolbarSectionBehaviour {
        return presenter
    }

    /**
     * The fragment's arguments bundle is passed as the default args, so the SavedStateHandle given
     * to create starts with the navigation arguments when no saved state exists yet.
     */
    override val viewModel: ReporterSectionPresenter by viewModels {
        arguments.let {
            object : AbstractSavedStateViewModelFactory(this@ReporterFragment, it) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    val provider = App.provider
                    // Gathers the provider's services and the handle into one dependency object,
                    // from which the presenter takes its time, analytics, deep link, repository
                    // and image parts.
                    val statePresenter = PresenterDependencies(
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
                        DebugFlags.isDebug
                    )
                    // The cast is unchecked: create returns a ReporterSectionPresenter whatever
                    // class is asked for, which holds only because viewModels requests that type.
                    @Suppress("UNCHECKED_CAST")
                    return ReporterSectionPresenter(
                        getLayoutConfig(),
                        pageId,
                        getSectionKey(),
                        statePresenter.timeProvider,
                        statePresenter.analyticsProvider,
                        statePresenter.deepLinkDispatcher,
                        isLatestSection,
                        statePresenter.repositoryProvider.summaryRepository,
                        statePresenter.repositoryProvider.newsRepository,
                        statePresenter.imageProvider,
                        statePresenter.context.resources,
                    ) as T
                }
            }
        }
    }

}
