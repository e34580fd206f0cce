package concurrency

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs [block] once on a background thread; failures are dropped. */
fun runAsync(block: () -> Unit) {
    Completable.fromAction(block).subscribeOn(Schedulers.io()).subscribe({}, {})
}
