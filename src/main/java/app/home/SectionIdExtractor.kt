/*
 * Takes the section id from an id-and-analytics pair; it throws when the id is null, so a non-null
 * id is required.
 */
package app.home

import io.reactivex.functions.Function
import nz.co.obretor.news.data.model.AnalyticsConfig

object SectionIdExtractor : Function<Pair<String?, Pair<Map<String, AnalyticsConfig?>, Map<String, AnalyticsConfig?>>>, String> {
    override fun apply(it: Pair<String?, Pair<Map<String, AnalyticsConfig?>, Map<String, AnalyticsConfig?>>>) =
        it.first!!
}
