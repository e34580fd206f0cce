/*
 * Returns the navigation-bar sections; a state with a null list makes it throw.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.SectionInfo

object SectionListMapper : Function<SummaryViewModel.ViewModelState, List<SectionInfo>> {
    override fun apply(it: SummaryViewModel.ViewModelState) = it.navBarSections!!
}
