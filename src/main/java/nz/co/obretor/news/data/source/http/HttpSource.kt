package nz.co.obretor.news.data.source.http

import app.error.ErrorMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.HttpException
import retrofit2.Response
import app.tasks2.requireField
import rx.cache.SingleCacheUntilTransformer
import rx.cache.cacheUntilLatest

/**
 * Subclasses get the Response unwrapping, caching and error mapping helpers, with every error
 * passed through the given mapper.
 */
abstract class HttpSource(private val errorAdapter: ErrorMapper) {

    companion object {
        /**
         * Removes all cached HTTP responses
         */
        fun clearCache() {
            // Clears the shared cache instance, so every source loses its cached responses.
            SingleCacheUntilTransformer.instance.clearDeadReferences()
        }
    }

    /**
     * Unwraps and caches the response, then maps any error through the error adapter.
     */
    fun <T : Any> Single<Response<T>>.adaptAndCache(): Single<T> =
        withCacheUntil().adaptErrors()

    /**
     * Maps any error through the error adapter.
     */
    fun <T : Any> Single<T>.adaptErrors(): Single<T> =
        onErrorResumeNext { throwable ->
            Single.error(errorAdapter.toError(throwable))
        }

    /**
     * Pairs the body of a successful [Response] with its "x-cache-until" header (0 when absent)
     * and caches it; an unsuccessful response fails with an [HttpException].
     */
    fun <T : Any> Single<Response<T>>.withCacheUntil(): Single<T> =
        map {
            // Only a successful response is cached. Any other status becomes an HttpException,
            // which adaptAndCache then maps.
            if (it.isSuccessful) {
                Pair(
                    it.body().requireField("HTTP Body"),
                    it.headers().get("x-cache-until")?.toLong() ?: 0L
                )
            } else {
                // Throwing inside map turns into an onError signal for the Single.
                throw HttpException(it)
            }
        }.cacheUntilLatest()

    /**
     * Maps any error through the error adapter.
     */
    fun Completable.adaptErrors(): Completable =
        onErrorResumeNext { throwable ->
            Completable.error(errorAdapter.toError(throwable))
        }
}
