/*
 * Tracks which breaking news stories and live streams the user dismissed, storing each dismissal
 * through the DAO keyed by story id or live stream URL and stamped with the formatter's current
 * time. Queries and writes run on the injected scheduler, which defaults to the IO pool. Old
 * records are pruned against a one-day cutoff, and reset deletes every dismissal of both kinds.
 */
package nz.co.obretor.news.data.source.persistence

import app.ads.RelativeTimeFormatter
import app.rx.RxTransformers
import app.tasks2.reportIfMissing
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.source.persistence.db.dao.DismissedNewsDao
import nz.co.obretor.news.data.source.persistence.db.entity.BreakingNewsDismissData
import nz.co.obretor.news.data.source.persistence.db.entity.LiveStreamDismissData

class DismissedNewsStore(private val timeProvider: RelativeTimeFormatter,
                         private val dao: DismissedNewsDao,
                         private val scheduler: Scheduler = Schedulers.io()) {

    fun isBreakingNewsDismissed(breakingNews: BreakingNews): Observable<Boolean> {
        // When reportIfMissing yields null for a missing story id, the result is a single true, so
        // the story is treated as dismissed.
        return breakingNews.storyId.reportIfMissing("BreakingNews.storyId")?.let { storyId ->
            dao.countBreakingNewsDismissed(storyId)
                    .compose(RxTransformers.observable())
                    .subscribeOn(scheduler)
                    .map { it > 0 }
        } ?: Observable.just(true)
    }

    fun recordBreakingNewsDismissed(breakingNews: BreakingNews): Completable {
        // Requires a non-null storyId; a null one throws before any Completable is built.
        return dao.insertBreakingNewsDismissal(BreakingNewsDismissData(breakingNews.storyId!!, timeProvider.now()))
                .compose(RxTransformers.completable())
                .subscribeOn(scheduler)
    }

    fun filterLiveStreamSchedule(schedule: List<LiveSchedule>): Observable<List<LiveSchedule>> {
        // Each collection of dismissed ids the DAO emits re-filters the same schedule, matching
        // entries by liveStreamUrl through getId.
        return dao.getDismissedLiveStreamIds()
                .compose(RxTransformers.observable())
                .subscribeOn(scheduler)
                .map { dismissedIds ->
                    schedule.filter { !dismissedIds.contains(getId(it)) }
                }
    }

    /**
     * Throws if liveStreamUrl is null, so callers must pass schedules that have one.
     */
    internal fun getId(schedule: LiveSchedule) = schedule.liveStreamUrl!!

    fun recordLiveStreamDismissed(liveStream: LiveSchedule): Completable {
        return dao.insertLiveStreamDismissal(LiveStreamDismissData(getId(liveStream), timeProvider.now()))
                .compose(RxTransformers.completable())
                .subscribeOn(scheduler)
    }

    fun discardOldData(): Completable {
        // Despite its name, this is exactly one day before now, and both delete calls get it as
        // their cutoff.
        val endOfDay = timeProvider.now().minusDays(1)
        // mergeArray runs both deletions together and completes only when both finish, or errors
        // as soon as either fails.
        return Completable.mergeArray(
                dao.deleteBreakingNews(endOfDay).compose(RxTransformers.completable()),
                dao.deleteLiveStreams(endOfDay).compose(RxTransformers.completable())
        ).subscribeOn(scheduler)
    }

    fun reset(): Completable {
        return Completable.mergeArray(
                dao.deleteAllBreakingNews().compose(RxTransformers.completable()),
                dao.deleteAllLiveStreams().compose(RxTransformers.completable())
        ).subscribeOn(scheduler)
    }
}
