/*
 * Tracks whether the app is in the foreground from process ON_START and ON_STOP events, and tells
 * the Nielsen tracker when the app comes back to the foreground.
 */
package nz.co.obretor.news

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.ads.NielsenTracker
import util.DelayedRunner

class AppLifecycleObserver(private val nielsenAnalyticsProvider: NielsenTracker) : LifecycleObserver {
    var isForeground: Boolean = false
        private set
    /**
     * The first ON_START, at launch, is skipped, so only later returns reach Nielsen. Each return
     * is reported after a 200 ms delay.
     */
    private var skipNextForeground = true

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        isForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        isForeground = true
        if (skipNextForeground) {
            skipNextForeground = false
        } else {
            DelayedRunner.postDelayed(200) { nielsenAnalyticsProvider.onForeground() }
        }
    }
}
