/*
 * Reducer that stores the inverse of enabled under the section's id in expandedState; info must be
 * a Section, or the cast throws.
 */
package app.home

import nz.co.obretor.news.data.model.SectionInfo

class SectionEnabledUpdate(val info: SectionInfo, val enabled: Boolean) : ((SummaryViewModel.ViewModelState) -> SummaryViewModel.ViewModelState) {
    override fun invoke(it: SummaryViewModel.ViewModelState) =
        it.copy(
            expandedState = it.expandedState.plus(
                (info as SectionInfo.Section).id to !enabled
            )
        )
}
