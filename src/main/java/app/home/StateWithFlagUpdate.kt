/*
 * Combines a state with a boolean by copying the state with screenReaderActive set to that value.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState

object StateWithFlagUpdate : ((ViewModelState, Boolean) -> ViewModelState) {
    override operator fun invoke(it: ViewModelState, b: Boolean) =
            it.copy(
                    screenReaderActive = b
            )
}
