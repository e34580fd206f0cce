/*
 * Reducer that records one section's analytics configs in a copied view-model state.
 */
package app.home

import app.home.SummaryViewModel.ViewModelState
import nz.co.obretor.news.data.model.AnalyticsConfig

class AnalyticsConfigUpdate(
    private val key: String,
    private val legacyConfig: AnalyticsConfig?,
    private val config: AnalyticsConfig?
        ) : ((ViewModelState) -> ViewModelState) {
    /**
     * Map plus replaces any existing entry for key, and a null config is stored as a null value
     * rather than skipped.
     */
    override operator fun invoke(state: ViewModelState) =
        state.copy(
            sectionAnalytics = state.sectionAnalytics.plus(
                key to config),
            legacySectionAnalytics = state.legacySectionAnalytics.plus(
                key to legacyConfig)
        )
}
