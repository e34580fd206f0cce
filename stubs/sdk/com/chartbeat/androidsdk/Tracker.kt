// Stand-in for the Chartbeat SDK: records the tracked views in memory; does no network work.
package com.chartbeat.androidsdk

import android.content.Context

object Tracker {
    @Volatile var accountId: String? = null
        private set
    @Volatile var domain: String? = null
        private set
    @Volatile var lastViewId: String? = null
        private set
    @Volatile var lastViewTitle: String? = null
        private set
    @Volatile var lastLeftViewId: String? = null
        private set
    @Volatile var lastSections: List<String> = emptyList()
        private set
    @Volatile var lastAuthors: String? = null
        private set
    @Volatile var interactionCount = 0
        private set

    @JvmStatic
    fun setupTracker(accountId: String, domain: String, context: Context) {
        // The context goes unused and no tracker is started here, whereas the Chartbeat SDK uses
        // the context to set up its tracker.
        this.accountId = accountId
        this.domain = domain
    }

    @JvmStatic
    fun trackView(context: Context, viewId: String, viewTitle: String?) {
        lastViewId = viewId
        lastViewTitle = viewTitle
    }

    @JvmStatic
    fun setSections(sections: List<String>) {
        lastSections = sections.toList()
    }

    @JvmStatic
    fun setAuthors(authors: String) {
        lastAuthors = authors
    }

    @JvmStatic
    fun userLeftView(viewId: String) {
        lastLeftViewId = viewId
    }

    @JvmStatic
    fun userInteracted() {
        interactionCount++
    }
}
