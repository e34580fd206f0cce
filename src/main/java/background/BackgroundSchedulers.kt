package background

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The scheduler that background work (network requests and their mapping) subscribes on.
 */
object BackgroundSchedulers {

    @JvmStatic
    fun scheduler(): Scheduler = Schedulers.io()
}
