package rx.cache

import n3.h0_2

/**
 * T must be non-null because a null cached value reads as a cache miss.
 */
fun <T : Any> h0_2<Pair<T, Long>>.cacheUntilLatest(): h0_2<T> {
    return d(SingleCacheUntilTransformer.castInstance())
}
