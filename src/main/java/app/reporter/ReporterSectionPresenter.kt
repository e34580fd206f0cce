/*
 * Adapts the base section view model to a reporter page. The reporter id goes to the base
 * constructor, and the inherited sectionId is what the repository calls below use. This subclass
 * supplies the item mapper, a one-shot page loader and an ongoing stream for the reporter feed. It
 * also supplies a breaking and live source that carries nothing.
 */
package app.reporter

import android.content.res.Resources
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.content.NewsRepository
import app.content.SummaryRepository
import app.feed.decor.ContentItemMapper
import app.feed.decor.EmailListener
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.data.model.BreakingNews
import nz.co.obretor.news.data.model.LiveSchedule
import nz.co.obretor.news.data.source.http.dto.SectionResponse

class ReporterSectionPresenter(
        sectionBehaviour: SectionBehaviour,
        reporterId: String,
        title: String?,
        timeProvider: RelativeTimeFormatter,
        analyticsProvider: AnalyticsTracker,
        deepLinkDispatcher: DeepLinkRouter,
        autoPlayEnabled: Boolean,
        summaryRepository: SummaryRepository,
        contentRepository: NewsRepository,
        imageProvider: ImageLoader,
        resources: Resources,
) : BaseSectionViewModel(
        sectionBehaviour,
        reporterId,
        title,
        timeProvider,
        analyticsProvider,
        deepLinkDispatcher,
        summaryRepository,
        contentRepository,
        resources,
), EmailListener {
    /**
     * Created during construction with this object as the listener for item, story, link,
     * related-story and email clicks. The section, reporter, image and gallery listener slots are
     * left null.
     */
    private val contentPresenter = ContentItemMapper(
            autoPlayEnabled = autoPlayEnabled,
            firstItemHighlighted = false,
            resources = resources,
            timeProvider = timeProvider,
            emailListener = this,
            imageProvider = imageProvider,
            contentRepository = contentRepository,
            clickListener = this,
            storyClickListener = this,
            sectionClickListener = null,
            reporterClickListener = null,
            linkClickListener = this,
            relatedStoryClickListener = this,
            imageClickListener = null,
            galleryClickListener = null,
    )

    /**
     * Email clicks from mapped items go straight to the inherited openEmail.
     */
    override fun onEmailClicked(email: String) = this.openEmail(email)

    // Reporter pages carry no breaking news or live schedule
    override fun createBreakingAndLiveSource(): Observable<Pair<BreakingNews?, List<LiveSchedule>>> {
        // Emits a single pair, a null breaking item with an empty schedule list, and then
        // completes.
        return Observable.just(Pair(null, emptyList()))
    }

    override val contentSource: ContentItemMapper
        get() = this.contentPresenter

    /**
     * Fetches one page of the reporter feed by page id as a Single. sectionStream below gives the
     * ongoing Observable for the same reporter.
     */
    override fun loadSectionPage(pageId: String): Single<SectionResponse> {
        return contentRepository.fetchReporter(sectionId, pageId)
    }

    override val sectionStream: Observable<SectionResponse> get() {
        return contentRepository.observeReporter(sectionId)
    }
}
