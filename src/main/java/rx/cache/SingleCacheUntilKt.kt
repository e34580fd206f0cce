/*
 * Runs a Single of value-and-expiry pairs through the shared expiring-value cache.
 */
package rx.cache

import io.reactivex.rxjava3.core.Single

fun <T : Any> Single<Pair<T, Long>>.cacheUntilLatest(): Single<T> {
    return compose(SingleCacheUntilTransformer.castInstance())
}
