/*
 * Keeps in LiveData the live schedule whose stream URL matches the one given. loadContent
 * subscribes to the repository's schedule stream and picks the first matching schedule. It drops
 * emissions whose URL repeats and delivers the rest on the main thread. haveData reports whether a
 * schedule has been posted. The subscription is stored, so a second loadContent disposes the old
 * one before subscribing again.
 */
package app.liveStream

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.bindToLifecycle
import app.content.NewsRepository
import app.content.SummaryRepository
import app.tasks2.Option
import app.tasks2.toOption
import app.ui.content.BaseContentViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import nz.co.obretor.news.data.model.LiveSchedule
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function

class LiveStreamViewModel(
    private val liveStreamUrl: String?,
    summaryRepository: SummaryRepository,
    contentRepository: NewsRepository,
    resources: Resources
) : BaseContentViewModel(summaryRepository, contentRepository, resources) {

    private var disposable: Disposable? = null

    val liveSchedule = MutableLiveData<LiveSchedule>()

    /**
     * Follows the schedule whose stream URL is [liveStreamUrl]; when none is found,
     * [clearError] is called.
     */
    override fun loadContent() {
        // With no URL nothing subscribes, liveSchedule stays unset and haveData returns false.
        if (liveStreamUrl == null) {
            return
        }
        // Disposing the earlier subscription keeps two streams from writing liveSchedule at once.
        disposable?.dispose()
        // Repeats are judged only by URL. An updated schedule with an unchanged URL is therefore
        // dropped, and liveSchedule keeps the older object.
        val data = summaryRepository
                .observeLiveSchedules()
                .switchMap { liveSchedules ->
                val filter = liveSchedules.firstOrNull{ it.liveStreamUrl == liveStreamUrl }
                // RxJava 3 cannot emit null, so an absent match is wrapped in an Option.
                Observable.just(filter.toOption())
            }
                .distinctUntilChanged(LiveStreamUrlMapper.instance)
                .observeOn(AndroidSchedulers.mainThread())

        // Values arrive on the main thread, which allows the direct assignment to LiveData.
        disposable = data.subscribe {
            it
                .value
                ?.also { schedule -> liveSchedule.value = schedule } ?: clearError()
        }
        disposable?.bindToLifecycle(this)
    }

    override fun haveData(): Boolean {
        return liveSchedule.value != null
    }

    /**
     * Keys a schedule by its stream URL, or an empty string when there is none.
     */
    class LiveStreamUrlMapper : Function<Option<LiveSchedule>, String> {

        companion object {
            /**
             * A single stateless instance serves as the key selector in loadContent.
             */
            @JvmField
            val instance = LiveStreamUrlMapper()
        }

        override fun apply(t: Option<LiveSchedule>): String = extractUrl(t)

        fun extractUrl(t: Option<LiveSchedule>) = t.value?.liveStreamUrl ?: ""
    }

}
