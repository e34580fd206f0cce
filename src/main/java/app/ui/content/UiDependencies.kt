/*
 * Bundles the application, dependency container, tracking, routing, image, time-formatting, ad and
 * accessibility helpers, saved state and a live-video flag into one value, so they can be passed
 * around together.
 */
package app.ui.content

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import app.ads.AccessibilityProvider
import app.ads.AdProvider
import app.ads.DeepLinkRouter
import app.ads.ImageLoader
import app.ads.NielsenTracker
import app.ads.RelativeTimeFormatter
import app.content.DependencyContainer
import nz.co.obretor.news.AnalyticsTracker

/**
 * As a data class, the generated equals, hashCode, toString and copy use all eleven constructor
 * properties, so copy can change one field, such as showLiveVideoHidden, and keep the rest.
 */
data class UiDependencies(
    val context: Application,
    val repositoryProvider: DependencyContainer,
    val accessibilityProvider: AccessibilityProvider,
    val analyticsProvider: AnalyticsTracker,
    val nielsenAnalyticsProvider: NielsenTracker,
    val deepLinkDispatcher: DeepLinkRouter,
    val imageProvider: ImageLoader,
    val timeProvider: RelativeTimeFormatter,
    val adProvider: AdProvider,
    val savedStateHandle: SavedStateHandle,
    val showLiveVideoHidden: Boolean
)
