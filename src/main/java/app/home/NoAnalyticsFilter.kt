/*
 * Passes when both analytics maps lack a non-null config for the section id; a missing key and a
 * stored null both count.
 */
package app.home

import io.reactivex.functions.Predicate
import nz.co.obretor.news.data.model.AnalyticsConfig

object NoAnalyticsFilter : Predicate<Pair<String?, Pair<Map<String, AnalyticsConfig?>, Map<String, AnalyticsConfig?>>>> {
    override fun test(it: Pair<String?, Pair<Map<String, AnalyticsConfig?>, Map<String, AnalyticsConfig?>>>) =
        it.second.first[it.first] == null && it.second.second[it.first] == null
}
