/*
 * Reducer for a tap on the navigation-bar tab at a fixed index. A Section, Link or Story tab is
 * first tracked on the summary view model with source navigationTabs and its title, or an empty
 * label. A Section then becomes current in a copied state, while links and stories are opened
 * through the view model and the state comes back unchanged.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState
import nz.co.obretor.news.data.model.SectionInfo

class SectionClickHandler(val index: Int, val summaryViewModel: SummaryViewModel)
    : (ViewModelState) -> ViewModelState {
    override operator fun invoke(state: ViewModelState): ViewModelState {
        state.navBarSections?.let {
            // An index outside the list, such as 5 with three tabs, skips tracking and falls
            // through to return the state as given.
            if(index in it.indices) {
                return when (val section = it[index]) {
                    is SectionInfo.Section -> {
                        summaryViewModel.trackNavigation(
                            section.additional?.legacyAnalyticsConfig,
                            section.additional?.analyticsConfig,
                            analyticsSource = "navigationTabs",
                            contentLabel = section.title ?: ""
                        )
                        // A Section without an id is still tracked, but the elvis fallback leaves
                        // the current section unchanged.
                        section.id?.let { newSectionId ->
                            state.copy(
                                currentSectionId = newSectionId
                            )
                        }
                    }
                    is SectionInfo.Link -> {
                        summaryViewModel.trackNavigation(
                            section.additional?.legacyAnalyticsConfig,
                            section.additional?.analyticsConfig,
                            analyticsSource = "navigationTabs",
                            contentLabel = section.title ?: ""
                        )
                        summaryViewModel.openSectionLink(section.url)
                        null
                    }
                    is SectionInfo.Story -> {
                        summaryViewModel.trackNavigation(
                            section.additional?.legacyAnalyticsConfig,
                            section.additional?.analyticsConfig,
                            analyticsSource = "navigationTabs",
                            contentLabel = section.title ?: ""
                        )
                        // Stories are opened with the fixed arguments shown, and the state stays
                        // as it was.
                        summaryViewModel.openStory(
                            section.storyId,
                            false,
                            null,
                            null,
                            "/"
                        )
                        null
                    }
                    // Unknown entries are neither tracked nor opened.
                    SectionInfo.Unknown -> null
                } ?: state
            }
        }
        return state
    }
}
