/*
 * Builds and holds the app's data-layer objects, each created lazily on first access except the
 * video source, which is made during construction. Both OkHttp clients start from one shared
 * timeout builder. The news client adds the disk cache and CacheInfoInterceptor, and the
 * notifications client adds NotificationApiInterceptor. Both clients go through a shared Retrofit
 * builder that uses one Moshi instance, which decodes polymorphic content items and also backs the
 * error mapper and the remote config source. Stores for preferences and dismissed news sit beside
 * them, and the dismissed-news store is backed by a Room database.
 */
package nz.co.obretor.news.data.source

import android.app.Application

import androidx.room.Room

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.core.Scheduler

import nz.co.obretor.news.data.model.content.ContentItem
import nz.co.obretor.news.data.source.http.HttpSource
import nz.co.obretor.news.data.source.http.adapter.JsonAdapters
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import nz.co.obretor.news.data.source.http.interceptor.CacheInfoInterceptor
import nz.co.obretor.news.data.source.http.interceptor.NotificationApiInterceptor
import nz.co.obretor.news.data.source.http.news.NewsApi
import nz.co.obretor.news.data.source.http.news.NewsSource
import nz.co.obretor.news.data.source.http.notifications.NotificationsApi
import nz.co.obretor.news.data.source.http.notifications.NotificationsSource
import nz.co.obretor.news.data.source.http.remoteconfig.FirebaseRemoteConfigSource
import nz.co.obretor.news.data.source.persistence.DismissedNewsStore
import nz.co.obretor.news.data.source.persistence.PrefStore
import nz.co.obretor.news.data.source.persistence.db.AppDatabase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import okhttp3.Cache
import okhttp3.OkHttpClient

import app.ads.RelativeTimeFormatter

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import app.error.ErrorMapper

import app.tasks2.getJsonName

import java.io.IOException
import java.util.concurrent.TimeUnit

open class SourceProvider(
    context: Application,
    timeProvider: RelativeTimeFormatter,
    apiEndpoint: String = "https://api.app.example/",
    scheduler: Scheduler = Schedulers.io()
) {
    val httpCache: Cache by lazy {
        // Disk cache in the app cache directory, capped at 5 * 1024 * 1024 = 5,242,880 bytes;
        // evictCaches also empties it.
        Cache(context.cacheDir, 5L * 1024 * 1024)
    }

    /**
     * Sets connect, read and write timeouts of 30 seconds each; the clients below build from it
     * and add nothing to it directly.
     */
    open val httpClientBuilder: OkHttpClient.Builder by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
    }

    open val httpClient: OkHttpClient by lazy {
        // Copy the shared builder so settings do not leak between clients
        httpClientBuilder
            .build()
            .newBuilder()
            .cache(httpCache)
            .addInterceptor(CacheInfoInterceptor())
            .build()
    }

    /**
     * Unlike httpClient, this client has no disk cache; its interceptor takes
     * firebaseConfigSource, so first access also creates that source and Moshi.
     */
    open val notificationApiHttpClient: OkHttpClient by lazy {
        val interceptor = NotificationApiInterceptor(firebaseConfigSource)
        httpClientBuilder
            .build()
            .newBuilder()
            .addInterceptor(interceptor)
            .build()
    }

    open val moshi: Moshi by lazy {
        Moshi.Builder()
            .add(JsonAdapters())
            .add(sectionItemFactory)
            .build()
    }

    open val newsApi: NewsApi by lazy {
        // retrofitBuilder is shared, so each API sets its own client just before build; the
        // builder keeps whichever client was set last.
        retrofitBuilder
            .client(httpClient)
            .build()
            .create(NewsApi::class.java)
    }

    open val newsSource: NewsSource by lazy {
        NewsSource(newsApi, errorAdapter)
    }

    open val notificationsApi: NotificationsApi by lazy {
        retrofitBuilder
            .client(notificationApiHttpClient)
            .build()
            .create(NotificationsApi::class.java)
    }

    open val notificationsSource: NotificationsSource by lazy {
        NotificationsSource(notificationsApi, errorAdapter)
    }

    val retrofitBuilder: Retrofit.Builder by lazy {
        Retrofit.Builder()
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(scheduler))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(apiEndpoint)
    }

    open val errorAdapter: ErrorMapper by lazy { ErrorMapper(context, moshi) }

    open val prefStore: PrefStore by lazy { PrefStore(context) }

    open val dismissedNewsStore: DismissedNewsStore by lazy {
        DismissedNewsStore(timeProvider, database.dismissedNewsDao())
    }

    // Registers every known content type under its JSON name; anything else falls back to UnknownItem
    open val sectionItemFactory: PolymorphicJsonAdapterFactory<ContentItem<*>> by lazy {
        // Unknown is left out of the labelled subtypes and is reached only through the fallback
        // adapter.
        val subTypes = ContentItem.Type.values().filter { it != ContentItem.Type.Unknown }
        val sectionAdapterFactory = PolymorphicJsonAdapterFactory.of(ContentItem::class.java, "type")
        // Each withSubtype returns a new factory, so the fold carries the result through every
        // remaining type, registering its class under getJsonName(). The fallback adapter comes
        // from a bare Moshi, so it decodes UnknownItem without JsonAdapters or this factory.
        subTypes.fold(sectionAdapterFactory) { adapter, type ->
            adapter.withSubtype(type.clazz, type.getJsonName())
        }.withFallbackJsonAdapter(
            Moshi.Builder().build().adapter(ContentItem.UnknownItem::class.java) as JsonAdapter<Any>
        )
    }

    /**
     * Not lazy: created when SourceProvider is constructed, with the same scheduler given to the
     * Retrofit call adapter.
     */
    open val videoSource = VideoSource(scheduler)

    open val firebaseConfigSource: FirebaseRemoteConfigSource by lazy {
        FirebaseRemoteConfigSource(moshi)
    }

    /**
     * Clears HttpSource's cache first, then every entry of the OkHttp disk cache; evictAll can
     * throw IOException, which passes to the caller.
     */
    @Throws(IOException::class)
    fun evictCaches() {
        HttpSource.clearCache()
        httpCache.evictAll()
    }

    /**
     * Room database file named "news", opened only when dismissedNewsStore is first used.
     */
    private val database: AppDatabase by lazy {
        Room.databaseBuilder(context, AppDatabase::class.java, "news").build()
    }
}
