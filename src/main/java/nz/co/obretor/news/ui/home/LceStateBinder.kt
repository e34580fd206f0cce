/*
 * Forwards each LceState it is invoked with to the given LceView, for use as a state callback.
 */
package nz.co.obretor.news.ui.home

import nz.co.obretor.news.data.model.LceState
import nz.co.obretor.news.ui.common.components.LceView

class LceStateBinder(private val lceView: LceView) : Function1<LceState, Unit> {
    private fun applyState(state: LceState) {
        lceView.setState(state)
    }

    override fun invoke(state: LceState) {
        applyState(state)
    }
}
