/*
 * Supplies BaseSectionViewModel with an item mapper, a combined breaking-news and live-schedule
 * stream, and section data from NewsRepository. The mapper is built once per presenter, receives
 * this presenter as several of its callbacks, and is returned on every read of contentSource. The
 * breaking and live stream first resolves the home and latest flags for the section, then chooses
 * which repository streams to combine.
 */
package app.reporter

import android.content.res.Resources
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.feed.decor.ContentItemMapper
import app.tasks2.Option
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.source.http.dto.SectionResponse

class SectionPresenter2(
    sectionBehaviour: SectionBehaviour,
    sectionId: String,
    title: String?,
    timeProvider: RelativeTimeFormatter,
    analyticsProvider: AnalyticsTracker,
    deepLinkDispatcher: DeepLinkRouter,
    autoPlayEnabled: Boolean,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    imageProvider: ImageLoader,
    resources: Resources
) : BaseSectionViewModel(
    sectionBehaviour,
    sectionId,
    title,
    timeProvider,
    analyticsProvider,
    deepLinkDispatcher,
    summaryRepository,
    contentRepository,
    resources
) {

    private val component = ContentItemMapper(
        autoPlayEnabled,
        false,
        false,
        resources,
        timeProvider,
        this,
        imageProvider,
        contentRepository,
        this,
        null,
        this,
        this,
        null,
        null,
        null,
        videoLoader = this
    )

    override val contentSource: ContentItemMapper get() {
        return component
    }

    override fun createBreakingAndLiveSource(): Observable<Pair<BreakingNews?, List<LiveSchedule>>> {
        // Both flag lookups must succeed before any stream is chosen; a failure in either reaches
        // the returned Observable as an error.
        return Single.zip(
            summaryRepository.observeIsHomeSection(sectionId),
            summaryRepository.observeIsLatestSection(sectionId)
        ) { breaking, live -> Pair(breaking, live) }.flatMapObservable { pair ->
            val showBreakingItems = pair.first
            val showLiveItems = pair.second
            // Breaking news is observed when the section is home or latest, and only a section
            // that is neither gets a single none Option. Live schedules are observed only for the
            // home section. For example, a latest section that is not home gets breaking news
            // together with an empty live list.
            val breakingItensSource = when {
                !showBreakingItems-> when {
                    !showLiveItems -> Observable.just(Option.none())
                    else -> summaryRepository.observeBreakingNews()
                }
                else -> summaryRepository.observeBreakingNews()
            }
            val liveItemsSource = when {
                showBreakingItems -> summaryRepository.observeLiveSchedules(true, false, true)
                else -> Observable.just(emptyList<LiveSchedule>())
            }
            // combineLatest emits only after both sources have emitted at least once; the just()
            // sources satisfy this at once.
            Observable.combineLatest(
                breakingItensSource,
                liveItemsSource,
                SectionContentCombiner
            )
        }
    }

    /**
     * Fetches one page of the same section on demand, while sectionStream observes the section as
     * it changes.
     */
    override fun loadSectionPage(pageId: String): Single<SectionResponse> {
        return contentRepository.fetchSection(sectionId, pageId)
    }

    override val sectionStream: Observable<SectionResponse> get() {
        return contentRepository.observeSection(sectionId)
    }
}
