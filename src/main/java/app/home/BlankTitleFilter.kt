/*
 * Passes states not yet loaded or lacking a current section id, either null or blank.
 */
package app.home

import io.reactivex.functions.Predicate

object BlankTitleFilter : Predicate<SummaryViewModel.ViewModelState> {
    override fun test(it: SummaryViewModel.ViewModelState) =
        !it.isLoaded || it.currentSectionId.isNullOrBlank()
}
