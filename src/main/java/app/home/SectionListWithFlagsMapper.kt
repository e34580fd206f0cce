/*
 * Pairs the possibly null navigation-bar sections with the expanded-flag map, which is keyed by
 * section id, from the state.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object SectionListWithFlagsMapper : Function<SummaryViewModel.ViewModelState, Pair<List<SectionInfo>?, Map<String?, Boolean>>> {
    override fun apply(it: SummaryViewModel.ViewModelState) = it.navBarSections to it.expandedState
}
