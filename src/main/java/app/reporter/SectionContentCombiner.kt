/*
 * Pairs the latest breaking-news Option, read through its value, with the latest live schedule
 * list; SectionPresenter2 passes it to combineLatest.
 */
package app.reporter

import app.tasks2.Option
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.LiveSchedule
import io.reactivex.rxjava3.functions.BiFunction

internal object SectionContentCombiner : BiFunction<Option<BreakingNews?>, List<LiveSchedule>, Pair<BreakingNews?, List<LiveSchedule>>> {
    override fun apply(
        breakingNews: Option<BreakingNews?>,
        currentLiveStreams: List<LiveSchedule>
    ): Pair<BreakingNews?, List<LiveSchedule>> {
        return Pair(
            breakingNews.value,
            currentLiveStreams
        )
    }
}
