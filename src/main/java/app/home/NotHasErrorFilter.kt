/*
 * Passes only view-model states whose isLoaded flag is false.
 */
package app.home

import io.reactivex.functions.Predicate

object NotHasErrorFilter : Predicate<SummaryViewModel.ViewModelState> {
    override fun test(it: SummaryViewModel.ViewModelState) = !it.isLoaded
}
