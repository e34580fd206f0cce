package app.home

import io.reactivex.functions.Predicate

/**
 * Passes only when the state is neither loaded nor has a bottom nav section.
 */
object NotHasErrorOrLoadingFilter : Predicate<SummaryViewModel.ViewModelState> {
    /**
     * Passes while not loaded and no bottom nav section exists.
     */
    override fun test(it: SummaryViewModel.ViewModelState) = !it.isLoaded && !it.hasBottomNavSection
}
