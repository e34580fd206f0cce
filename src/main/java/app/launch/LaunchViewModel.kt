/*
 * Drives the launch screen by optionally showing a news card. It then runs three tasks in
 * parallel: waiting out a splash delay, starting the ads engine and loading the home section. Only
 * after all three finish does it resolve any deep link and post a navigation event. loadingState
 * tells the view whether to show the card, and navigationEvents carries the destination, both
 * wrapped in Event. firstRun limits the card and its delay to the first load.
 */
package app.launch

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import app.ads.DebugFlags
import app.ads.DeepLinkRouter
import app.ads.DeepLinkRouter.DeepLinkResult
import app.content.NewsRepository
import app.content.SummaryRepository
import app.error.ErrorKind
import app.error2.EnumError as ErrorResult
import app.event.Event2 as Event
import app.tasks2.Option
import app.tasks2.requireField
import app.tasks2.toOption
import app.ui.content.BaseContentViewModel
import com.google.android.gms.ads.MobileAds
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.SectionInfo

class LaunchViewModel(
  summaryRepository: SummaryRepository,
  contentRepository: NewsRepository,
  context: Context,
  resources: Resources,
  private val deepLinkDispatcher: DeepLinkRouter,
  private val activityIntent: Intent
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

  val loadingState = MutableLiveData<Event<Boolean>>()

  val navigationEvents = MutableLiveData<Event<SplashAction>>()

  var firstRun = true

  override fun haveData(): Boolean {
    return false
  }

  override fun loadContent() {
    // The card shows only when a summary is cached and this is the first load; for example, a
    // later call after firstRun is cleared uses a zero delay and no card.
    val showNewsCard = summaryRepository.hasCachedSummary() && firstRun
    loadingState.value = Event(showNewsCard)

    val timer = Completable.timer(
            if (showNewsCard) 1500L else 0L,
            TimeUnit.MILLISECONDS
    )

    // Runs on the main thread regardless of which thread subscribes to the merge.
    val initializeAds = Completable
            .fromAction { initializeAds() }
            .subscribeOn(AndroidSchedulers.mainThread())

    // the splash delay, the ads setup and the home section load run together
    Completable
            .mergeArray(
                    timer,
                    // we initialize the ads engine
                    initializeAds,
                    // we attempt to resolve the home/main section from the summary repository
                    summaryRepository
                            .observeSectionsAndShortcuts(
                    fromCacheOnly = false,
                    fromNetwork = true
                            )
                            .firstOrError()
                            .flatMapCompletable {
                              // Only Section entries count; the one flagged isHome wins, otherwise
                              // the first section's id is taken.
                              val sections = it.first.filterIsInstance<SectionInfo.Section>()
                              val homeSectionId =
                                      sections
                                              .find { it.isHome == true }
                                              ?.id
                                              ?: sections.firstOrNull().requireField("sections").id

                              // A null id fails the whole merge with a MISSING error instead of
                              // fetching, so no deep link is resolved.
                              if (homeSectionId != null) {
                                contentRepository.fetchSection(homeSectionId).ignoreElement()
                              } else {
                                Completable.error(
                                        ErrorResult(
                                                ErrorKind.MISSING
                                        )
                                )
                              }
                            }
            )
            .andThen(resolveDeepLink())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWithErrorHandling(onSuccess = {
              handleDeepLink(it.value)
            })

    // Cleared right after subscribing, before the async work finishes, so a second call made
    // meanwhile already counts as a later run.
    firstRun = false
  }

  /**
   * Story and Section results navigate to their fragment with the result's arguments as a bundle;
   * no result and external URLs both go to the main screen.
   */
  fun handleDeepLink(deepLinkResult: DeepLinkResult?) {
    when {
      deepLinkResult == null -> navigationEvents.postValue(Event(SplashAction.NavigateMain))
      deepLinkResult is DeepLinkResult.Story -> navigationEvents.postValue(
            Event(
                    SplashAction.NavigateDeepLinking(
                            R.id.storyFragment,
                            deepLinkResult.args.toBundle()
                    )
            )
      )
      deepLinkResult is DeepLinkResult.Section -> navigationEvents.postValue(
              Event(
                      SplashAction.NavigateDeepLinking(
                              R.id.sectionFragment,
                              deepLinkResult.args.toBundle()
                      )
              )
      )
      deepLinkResult is DeepLinkResult.ExternalUrl -> navigationEvents.postValue(Event(SplashAction.NavigateMain))
    }
  }

  private fun resolveDeepLink(): Single<Option<DeepLinkResult>> {
    // A link string extra takes priority and is resolved against the path /; the whole intent is
    // resolved only when that extra is absent.
    val deepLinkIntentResolver = activityIntent.getStringExtra("link")?.let {
      deepLinkDispatcher.resolveUrl(it, "/").map(LinkMapper)
    }

    return deepLinkIntentResolver ?: deepLinkDispatcher.resolveIntent(activityIntent)
  }

  private val appContext = context

  private fun initializeAds() {
    if (DebugFlags.adsEnabled()) {
      MobileAds.initialize(appContext)
    }
  }

  /**
   * Wraps each resolved link in Option so the link-extra path returns the same type as
   * resolveIntent.
   */
  object LinkMapper : Function<DeepLinkResult, Option<DeepLinkResult>> {
    override fun apply(it: DeepLinkResult): Option<DeepLinkResult> {
      return it.toOption()
    }
  }
}
