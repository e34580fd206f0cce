/*
 * Sets up process-wide services at application start and exposes them through the static provider
 * container. onCreate initialises date formatting and gradients, installs an RxJava error handler,
 * starts the Firebase Analytics lookups and then builds the container. The container's start()
 * creates the Nielsen tracker, Taboola manager and lifecycle observer right away, while the other
 * services are created on first access. On API 28 and later, WebView gets a data directory suffix
 * taken from the process name.
 */
package nz.co.obretor.news

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.AccessibilityProvider
import app.ads.AdProvider
import app.ads.AppContainer
import app.ads.DebugFlags
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.NielsenTracker
import app.ads.RelativeTimeFormatter
import app.ads.TaboolaAdManager
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.content.DependencyContainer as ContentContainer
import datetime.DateFormatProvider
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import nz.co.obretor.news.data.service.notification.FirebasePushService
import nz.co.obretor.news.data.source.SourceProvider
import app.section.ErrorStateMapper
import text.notNullOrEmpty
import util.Gradient

open class App : Application() {

    companion object {
        /**
         * Fills sessionId and appInstanceId asynchronously, so both stay empty until the Firebase
         * tasks succeed. A null or zero session id, or a null or empty instance id, leaves the
         * stored value unchanged.
         */
        fun initAnalytics(context: Context) {
            val onSessionId: (Long?) -> Unit = { id ->
                if (id != null && id != 0L)
                    App.sessionId = id.toString()
            }
            val onAppInstanceId: (String?) -> Unit = { id ->
                if (id.notNullOrEmpty())
                    App.appInstanceId = id ?: ""
            }
            with(FirebaseAnalytics.getInstance(context)) {
                sessionId.addOnSuccessListener(onSessionId)
                appInstanceId.addOnSuccessListener(onAppInstanceId)
            }
        }

        /**
         * Assigned in onCreate, so reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var provider: AppContainer

        var appInstanceId: String = ""
            private set
        var sessionId: String = ""
            private set
    }

    override fun onCreate() {
        super.onCreate()

        DateFormatProvider.initialize(this)

        // Initialize Gradient
        Gradient.initialize(this)

        // Record RxJava errors and rethrow all except UndeliverableException
        RxJavaPlugins.setErrorHandler {
            // Crashlytics gets the exception only when DebugFlags.isDebug is true, but the rethrow
            // below runs in every build.
            if (DebugFlags.isDebug) {
                if ("".isNotEmpty()) {
                    Firebase.crashlytics.log("")
                }
                Firebase.crashlytics.recordException(it)
            }

            if (it !is UndeliverableException) throw it
        }

        if (!DebugFlags.isDebug) {
            FirebaseApp.initializeApp(this)
        }
        initAnalytics(this)
        // createProvider already calls start(), so the trackers begin their work before onCreate
        // returns.
        provider = createProvider()
        if (DebugFlags.isDebug) {
            FirebasePushService.initialize(this, true)
        }
        // WebView.setDataDirectorySuffix exists from API 28 and must be called before any WebView
        // is created in the process, which is why it runs during onCreate.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(getProcessName(this))
        }
    }

    /**
     * Creates [AppContainer]
     */
    open fun createProvider(): AppContainer = DependencyContainer().apply { start() }

    /**
     * Finds the current process by matching Process.myPid() against the running app processes. It
     * returns the current time in milliseconds as text when the context is null, when no entry
     * matches, or when the lookup throws.
     */
    fun getProcessName(context: Context?): String {
        val default = System.currentTimeMillis().toString()
        if (context == null) {
            return default
        }
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val processes = am?.runningAppProcesses
            if (processes != null) {
                for (processInfo in processes) {
                    if (processInfo.pid == Process.myPid()) {
                        return processInfo.processName
                    }
                }
            }
        } catch (e: Exception) {
        }

        return default
    }

    /**
     * Single class to handle initialization and maintaining references to many singleton objects.
     */
    protected open inner class DependencyContainer : AppContainer {
        override var isStarted: Boolean = false

        /**
         * The Nielsen tracker, analytics tracker, deep link router, Taboola manager and content
         * container all get their sources from this one lazily built instance.
         */
        open val sourceProvider: SourceProvider by lazy { SourceProvider(context, relativeTimeFormatter) }

        override val context: Application get() = this@App

        override val relativeTimeFormatter: RelativeTimeFormatter by lazy {
            RelativeTimeFormatter(context.resources)
        }

        override val imageLoader: ImageLoader by lazy {
            ImageLoader(context)
        }

        override val nielsenTracker: NielsenTracker by lazy {
            NielsenTracker(context, sourceProvider.firebaseConfigSource)
        }

        override val analyticsTracker: AnalyticsTracker by lazy {
            AnalyticsTracker(context, sourceProvider.prefStore, relativeTimeFormatter)
        }

        override val accessibilityProvider: AccessibilityProvider by lazy {
            AccessibilityProvider(context)
        }

        override val adProvider: AdProvider by lazy {
            AdProvider(context)
        }

        override val errorStateMapper: ErrorStateMapper = ErrorStateMapper()

        override val appLifecycleObserver: AppLifecycleObserver by lazy {
            AppLifecycleObserver(nielsenTracker)
        }

        /**
         * The first access also builds the content container, because the router needs its summary
         * and news repositories.
         */
        override val deepLinkRouter: DeepLinkRouter by lazy {
            DeepLinkRouter(sourceProvider.firebaseConfigSource,
                    contentContainer.summaryRepository,
                    contentContainer.newsRepository)
        }

        override val taboolaAdManager: TaboolaAdManager by lazy {
            TaboolaAdManager(context, sourceProvider.firebaseConfigSource)
        }

        override val contentContainer: ContentContainer by lazy {
            ContentContainer(sourceProvider, relativeTimeFormatter)
        }

        override val showLiveVideoHidden: Boolean = false

        /**
         * Called from createProvider. It creates the Nielsen tracker, Taboola manager and
         * lifecycle observer, and through them the source provider. It then starts Nielsen
         * polling, fetches Taboola publisher info and registers the observer with the process
         * lifecycle.
         */
        fun start() {
            nielsenTracker.startPolling()
            taboolaAdManager.fetchPublisherInfo()

            //register app lifecycle observer
            ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
        }
    }
}
