/*
 * Stamps fresh network responses that allow caching with an x-cache-until header. Its value is the
 * SystemClock elapsed-realtime millisecond until which the response stays fresh. Responses served
 * from cache, marked no-store or without a positive max-age pass through unchanged. Elapsed
 * realtime counts from boot, so the value only compares with other readings from the same boot.
 */
package nz.co.obretor.news.data.source.http.interceptor

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds a header with the elapsed realtime until which a fresh network response may be cached.
 */
class CacheInfoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return if (originalResponse.cacheResponse == null
            && !originalResponse.cacheControl.noStore
            && originalResponse.cacheControl.maxAgeSeconds > 0
        ) {
            val originalDuration = originalResponse.cacheControl.maxAgeSeconds
            val elapsedRealtimeMs = SystemClock.elapsedRealtime()
            // For example, max-age 60 with elapsedRealtime 5,000 ms gives a header value of 60,000
            // + 5,000 = 65,000.
            originalResponse.newBuilder()
                .addHeader(
                    HEADER_CACHE_UNTIL,
                    (originalDuration.toLong().let(TimeUnit.SECONDS::toMillis) + elapsedRealtimeMs).toString()
                )
                .build()
        } else originalResponse
    }

    companion object {
        const val HEADER_CACHE_UNTIL = "x-cache-until"
    }
}
