/*
 * Reducer that installs a new section set. The first list feeds both the menu and navigation bars,
 * and its Section entries become the content sections. The second list and selectedId set the
 * bottom navigation.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState
import nz.co.obretor.news.data.model.SectionInfo

class SectionsFilterUpdate(val sections: Pair<List<SectionInfo>, List<SectionInfo.Section>>, val selectedId: String) : ((ViewModelState) -> ViewModelState) {
    override operator fun invoke(it: ViewModelState) =
        it.copy(
            menuBarSections = sections.first,
            navBarSections = sections.first,
            contentSections = sections.first.filterIsInstance<SectionInfo.Section>(),
            bottomNavSections = sections.second,
            selectedBottomNavSectionId = selectedId
        )
}
