/*
 * Forwards each load state to the summary view model. Refreshing is posted as LoadingOther, and
 * every other state is posted unchanged.
 */
package app.home

import nz.co.obretor.news.data.model.LceState

class LceStateRefreshMapper(private val summaryViewModel: SummaryViewModel) : (LceState) -> Unit {
    override fun invoke(it: LceState) =
        postLceState(it)

    private fun postLceState(it: LceState) {
        summaryViewModel.postLceState(when(it) {
            LceState.Refreshing -> LceState.LoadingOther
            else -> it
        })
    }
}
