/*
 * Shows one section page, either on its own, as a navigation tab or inside the home screen, driven
 * by flags in the navigation arguments. The layout behaviour is picked once, on first use, from
 * whether a HomeFragment parent exposes a view model. That behaviour, the section id and the
 * analytics id feed the view model built by a saved-state factory. The standalone flag decides
 * whether the base class sets up the action bar, whether reload does anything and whether the
 * screen is restorable. The nav tab flag hides the home and up buttons.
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
import nz.co.obretor.news.ui.home.HomeFragment
import app.reporter.DefaultSectionBehaviour
import app.reporter.HomeSectionBehaviour
import app.reporter.SectionBehaviour
import app.reporter.SectionController
import app.reporter.SectionFragmentArgs
import app.reporter.SectionPresenter2
import app.ui.util.findAppCompatActivity

class SectionFragment : SectionController<SectionPresenter2>() {

    private val navArgs by navArgs<SectionFragmentArgs>()

    private val args: SectionFragmentArgs
        get() = navArgs

    // Reuses the home screen's view model when hosted inside HomeFragment.
    private val presenter: SectionBehaviour by lazy(LazyThreadSafetyMode.NONE) {
        // Evaluated on the first read of presenter; if the fragment has no HomeFragment parent at
        // that moment, or that parent has no view model, the default behaviour is chosen and kept
        // from then on.
        val homeFragment = this.parentFragment as? HomeFragment
        val summaryViewModel = homeFragment?.viewModel
        App.provider.let { provider ->
            if (summaryViewModel != null) {
                HomeSectionBehaviour(summaryViewModel, args.sectionId)
            } else {
                DefaultSectionBehaviour(
                    provider.contentContainer.summaryRepository,
                    provider.analyticsTracker,
                    args.sectionId
                )
            }
        }
    }

    override fun configureActionBar() {
        // Both flags are checked independently, so a standalone nav tab gets the base setup first
        // and then loses its home and up buttons.
        if (args.isStandalone) {
            super.configureActionBar()
        }
        if (args.isNavTab) {
            context?.findAppCompatActivity()?.supportActionBar?.apply {
                setDisplayShowHomeEnabled(false)
                setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    /**
     * Reloads a section page for the original section given the arguments passed in.
     */
    override fun reloadPage() {
        if (args.isStandalone) {
            val sectionId = args.sectionId
            // Adds a trailing slash only when it is missing: "sport" opens as "sport/", while
            // "sport/" stays as it is. When the page is not standalone, reload does nothing.
            openUrl(if (sectionId.endsWith("/")) sectionId else "$sectionId/")
        }
    }

    override val sectionName: String? get() {
        return args.sectionTitle
    }

    override val pageId: String get() {
        return args.sectionId
    }

    /** The section shown here, as MainActivity reports it when a bottom bar section is tapped. */
    fun sectionUrl(): String? = args.sectionId

    override fun getSectionKey(): String? {
        return args.fromAnalyticsId
    }

    override val isLatestSection: Boolean
        get() = args.isLatestSection

    /**
     * Restorable only when standalone, the same flag that lets reloadPage act.
     */
    override val isRestorable: Boolean
        get() = args.isStandalone

    override fun getLayoutConfig(): SectionBehaviour {
        return presenter
    }

    override val viewModel: SectionPresenter2 by viewModels {
        arguments.let {
            // Fragment arguments seed the SavedStateHandle; create reads args and presenter
            // directly rather than the overrides, which return the same values, and reading
            // presenter here can trigger its one-time choice of behaviour.
            object : AbstractSavedStateViewModelFactory(this@SectionFragment, it) {
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                    val provider = App.provider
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
                    // Unchecked cast: a SectionPresenter2 is returned for any requested class,
                    // relying on viewModels asking for that type.
                    @Suppress("UNCHECKED_CAST")
                    return SectionPresenter2(
                        presenter,
                        args.sectionId,
                        args.fromAnalyticsId,
                        statePresenter.timeProvider,
                        statePresenter.analyticsProvider,
                        statePresenter.deepLinkDispatcher,
                        args.isLatestSection,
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
