/*
 * Caches the result of a Single of value-and-expiry pairs so that subscriptions made before the
 * expiry get it without resubscribing upstream. apply() makes one ExpiringValue per wrapped
 * Single, records a weak reference to it, and returns a source that calls deliverLatest for each
 * subscriber. deliverLatest replays a fresh cached value or else subscribes upstream. Each success
 * is stored through accept, which also schedules clearValue for the expiry time.
 */
package rx.cache

import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import util.ref.wrapWeak

/**
 * Each call to apply() gets its own cache; the Long in each pair is an expiry time in elapsedRealtime
 * milliseconds.
 */
class SingleCacheUntilTransformer<T : Any> : SingleTransformer<Pair<T, Long>, T> {
    /**
     * Guarded by its own lock and shared by every apply() call; the weak references let unused
     * caches be collected.
     */
    private val observers = ArrayList<WeakReference<ExpiringValue<T>>>()

    class ExpiringValue<T : Any> : Consumer<Pair<T, Long>> {
        private var value: T? = null
        private var expiresAt: Long = 0
        private var timeoutSubscription: Disposable? = null

        @Synchronized
        override fun accept(freshValue: Pair<T, Long>) {
            val (value, expiresAt) = freshValue
            this.value = value
            this.expiresAt = expiresAt

            // Drops the earlier timer so that an older expiry cannot clear this newer value.
            timeoutSubscription?.dispose()
            // E.g. expiresAt 5000 at clock 3000 clears the value in 2000 ms. An expiry already
            // passed starts no timer, and getFreshValue then rejects the value by time alone.
            val timeRemaining = expiresAt - SystemClock.elapsedRealtime()
            if (timeRemaining > 0) {
                timeoutSubscription = Single.timer(timeRemaining, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe({ clearValue() }, IgnoreErrorConsumer)
            }
        }

        // Errors from the expiry timer are ignored.
        private object IgnoreErrorConsumer : Consumer<Throwable> {
            override fun accept(it: Throwable) {
            }
        }

        @Synchronized
        fun clearValue() {
            value = null
        }

        fun getFreshValue(): T? = synchronized(this) {
            // Checking the time as well rejects an expired value even before the timer has cleared
            // it.
            value?.takeIf { SystemClock.elapsedRealtime() < expiresAt }
        }
    }

    companion object {
        /**
         * One instance serves every element type through the unchecked cast, so all callers share
         * its observers list.
         */
        val instance = SingleCacheUntilTransformer<Any>()

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> castInstance(): SingleCacheUntilTransformer<T> = instance as SingleCacheUntilTransformer<T>

        private fun <T : Any> deliverLatest(
            latestValueConsumer: ExpiringValue<T>,
            upstream: Single<Pair<T, Long>>,
            observer: SingleObserver<in T>
        ) {
            val freshValue = latestValueConsumer.getFreshValue()
            if (freshValue != null) {
                // Delivery is immediate, so the observer gets an already-disposed handle before
                // onSuccess.
                observer.onSubscribe(Disposable.disposed())
                observer.onSuccess(freshValue)
            } else {
                // A success is stored before mapping, so later subscribers can reuse it; an error
                // stores nothing.
                upstream.doOnSuccess(latestValueConsumer)
                    .map(ValueExtractor<T>())
                    .subscribe(observer)
            }
        }
    }

    private class ValueExtractor<T : Any> : Function<Pair<T, Long>, T> {
        override fun apply(it: Pair<T, Long>): T {
            return it.first
        }
    }

    override fun apply(upstream: Single<Pair<T, Long>>): SingleSource<T> {
        val tExpiringValue = ExpiringValue<T>()
        synchronized(observers) {
            observers.add(wrapWeak(tExpiringValue))
        }
        return SingleSource { observer: SingleObserver<in T> ->
            SingleCacheUntilTransformer.deliverLatest(
                tExpiringValue,
                upstream,
                observer
            )
        }
    }

    /**
     * Clears the value of every live cache, not only dead ones. It drops collected references
     * after the loop so that observers is not modified while it is being iterated.
     */
    fun clearDeadReferences() {
        synchronized(observers) {
            val deadReferences = ArrayList<WeakReference<ExpiringValue<T>>>()
            for (observer in observers) {
                val liveObserver = observer.get()
                if (liveObserver != null) {
                    liveObserver.clearValue()
                } else {
                    deadReferences.add(observer)
                }
            }
            deadReferences.forEach { observers.remove(it) }
        }
    }
}
