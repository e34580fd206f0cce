/*
 * Turns a callback-based Brightcove Catalog lookup into an RxJava Single that emits one Video or
 * an error. Nothing runs until subscription. Each subscription builds a new Catalog for the
 * account and policy, and it runs on the given scheduler.
 */
package nz.co.obretor.news.data.source

import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.CatalogError
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video


import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single

open class VideoSource(private val scheduler: Scheduler = Schedulers.io()) {
    open fun loadVideo(
        videoId: String,
        accountId: String,
        policyId: String,
        eventEmitter: EventEmitter
    ): Single<Video> =
        Single.create<Video> { emitter ->
            Catalog.Builder(eventEmitter, accountId)
                .setPolicy(policyId)
                .build()
                .findVideoByID(
                    videoId,
                    object : VideoListener() {
                        override fun onVideo(video: Video) {
                            emitter.onSuccess(video)
                        }

                        override fun onError(errors: List<CatalogError>) {
                            // All catalog errors are joined with the default ", " separator into
                            // one RuntimeException message.
                            emitter.onError(RuntimeException(errors.joinToString()))
                        }
                    }
                )
        }.subscribeOn(scheduler)
}
