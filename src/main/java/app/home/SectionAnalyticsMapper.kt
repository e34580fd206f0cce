/*
 * Extracts the current section id paired with the legacy and current analytics maps, the shape
 * NoAnalyticsFilter and SectionIdExtractor take.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.AnalyticsConfig

object SectionAnalyticsMapper
    : Function<SummaryViewModel.ViewModelState,
        Pair<String?, Pair<Map<String, AnalyticsConfig?>, Map<String, AnalyticsConfig?>>>> {
    override fun apply(it: SummaryViewModel.ViewModelState) = it.currentSectionId to
            (it.legacySectionAnalytics to it.sectionAnalytics)
}
