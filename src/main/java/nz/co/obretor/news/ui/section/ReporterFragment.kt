package nz.co.obretor.news.ui.section

import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import dependencies.PresenterDependencies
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
     * Built once on first access from the main thread; NONE skips locking because fragment
     * callbacks never run concurrently.
     */
    private val presenter by lazy(LazyThreadSafetyMode.NONE) {
        App.createProvider().let { provider ->
            ToolbarSectionBehaviour(provider.appConfig(), args.reporterId)
        }
    }

    override fun hasActionBar(): Boolean {
        return true
    }

    /**
     * Reloads a section page for the original section given the arguments passed in.
     */
    override fun reloadPage() {
        // Reloads the reporter page by its id; unlike SectionFragment no trailing slash is added.
        openUrl(args.reporterId)
    }

    override fun getSectionTitle(): String {
        return args.reporterSectionTitle
    }

    /**
     * The reporter id doubles as the section URL, so the view model loads the reporter page
     * through the same path as a normal section.
     */
    override fun getSectionUrl(): String {
        return args.reporterId
    }

    override fun getSectionSlug(): String {
        return args.fromAnalyticsId
    }

    override val isLatestSection: Boolean
        get() = false

    /**
     * Always standalone, so the base action bar setup always applies.
     */
    override val isStandalone: Boolean
        get() { return true }

    override fun getPresenter(): ToolbarSectionBehaviour {
        return presenter
    }

    override val viewModel: ReporterSectionPresenter by viewModels {
        arguments.let {
            object : AbstractSavedStateViewModelFactory(this@ReporterFragment, it) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    val provider = App.createProvider()
                    // The SavedStateHandle passed in is tied to this fragment's arguments, so
                    // state survives process death per reporter page.
                    val statePresenter = PresenterDependencies(
                        provider.getContext(),
                        provider.repositories(),
                        provider.preferences(),
                        provider.appConfig(),
                        provider.storage(),
                        provider.contentClient(),
                        provider.sectionsHandler(),
                        provider.userState(),
                        provider.connectivity(),
                        handle,
                        provider.isDebug()
                    )
                    // The factory always returns ReporterSectionPresenter whatever modelClass asks
                    // for; the cast holds only because viewModels requests this exact type.
                    @Suppress("UNCHECKED_CAST")
                    return ReporterSectionPresenter(
                        getPresenter(),
                        getSectionUrl(),
                        getSectionSlug(),
                        statePresenter.userState(),
                        statePresenter.appConfig(),
                        statePresenter.contentClient(),
                        isLatestSection,
                        statePresenter.repositories().sectionRepository(),
                        statePresenter.repositories().articleRepository(),
                        statePresenter.sectionsHandler(),
                        statePresenter.context().resources,
                    ) as T
                }
            }
        }
    }

}
