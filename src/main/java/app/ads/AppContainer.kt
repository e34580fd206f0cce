/*
 * A contract for the app's shared services. Every member is a read-only property, so each
 * implementation decides how and when the service behind it is built.
 */
package app.ads

import android.app.Application
import app.content.DependencyContainer as ContentContainer
import app.section.ErrorStateMapper
import nz.co.obretor.news.AnalyticsTracker
import nz.co.obretor.news.AppLifecycleObserver

/**
 * The app-wide singletons, built by [nz.co.obretor.news.App] when it starts.
 */
interface AppContainer {
    val isStarted: Boolean
    val context: Application
    val relativeTimeFormatter: RelativeTimeFormatter
    val imageLoader: ImageLoader
    val nielsenTracker: NielsenTracker
    val analyticsTracker: AnalyticsTracker
    val accessibilityProvider: AccessibilityProvider
    val adProvider: AdProvider
    val errorStateMapper: ErrorStateMapper
    val appLifecycleObserver: AppLifecycleObserver
    val deepLinkRouter: DeepLinkRouter
    val taboolaAdManager: TaboolaAdManager
    /**
     * Its type is the content package's DependencyContainer, imported here under the alias
     * ContentContainer.
     */
    val contentContainer: ContentContainer
    /** Whether live videos marked hidden are still shown. */
    val showLiveVideoHidden: Boolean
}
