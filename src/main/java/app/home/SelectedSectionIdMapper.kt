/*
 * Pairs the selected bottom-navigation section id with the bottom-navigation sections and
 * substitutes an empty list when they are absent.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object SelectedSectionIdMapper : Function<SummaryViewModel.ViewModelState, Pair<String?, List<SectionInfo.Section>>> {
    override fun apply(it: SummaryViewModel.ViewModelState) =
        it.selectedBottomNavSectionId to (it.bottomNavSections ?: emptyList())
}
