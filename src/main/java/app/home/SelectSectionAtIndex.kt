/*
 * Reducer that makes the content section at index current; an out-of-range index, a missing list
 * or a section without an id returns the state unchanged.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState

class SelectSectionAtIndex(val index: Int) : ((ViewModelState) -> ViewModelState) {

    override operator fun invoke(state: ViewModelState): ViewModelState {
        state.contentSections?.let {
            if(index in it.indices) {
                return it[index].id?.let { sectionId ->
                    state.copy(currentSectionId = sectionId)
                } ?: state
            }
        }
        return state
    }
}
