package nz.co.obretor.news.data.source.http.interceptor

import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that adds the notification API key header to requests, fetching the key from remote config when it
 * isn't known yet.
 */
class NotificationApiInterceptor(private val firebaseConfigSource: FirebaseRemoteConfigSource) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // If we don't have it, then get it
        if (apiKey.isEmpty()) {
            // Blocks the OkHttp thread until remote config answers; an empty key is fetched again
            // on every request.
            apiKey = firebaseConfigSource.refreshNotificationHeader().blockingGet()
        }

        // Add to the request headers
        val request = chain.request().newBuilder()
            .addHeader(NOTIFICATION_API_KEY, apiKey)
            .build()

        // Proceed with the request
        return chain.proceed(request)
    }

    companion object {
        const val NOTIFICATION_API_KEY = "X-1News-Notifications-Api-Key"
        /**
         * Shared across instances and also written by FirebaseRemoteConfigSource; empty means not
         * yet known.
         */
        var apiKey = ""
    }
}
