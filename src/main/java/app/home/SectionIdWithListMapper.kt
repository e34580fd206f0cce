/*
 * Pairs the current section id with the navigation-bar sections and substitutes an empty list when
 * there are none.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState
import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object SectionIdWithListMapper : Function<ViewModelState, Pair<String?, List<SectionInfo>>> {
    override fun apply(it: ViewModelState) =
        it.currentSectionId to (it.navBarSections ?: emptyList())
}
