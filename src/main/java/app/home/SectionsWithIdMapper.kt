/*
 * Pairs the current section id with the content sections and uses an empty list when the state has
 * none.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState
import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object SectionsWithIdMapper : Function<ViewModelState, Pair<String?, List<SectionInfo.Section>>> {
    override fun apply(it: ViewModelState) =
        it.currentSectionId to (it.contentSections ?: emptyList())
}
