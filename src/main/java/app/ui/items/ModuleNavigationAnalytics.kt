/*
 * Reports a module navigation tap through the item's analytics config. It does nothing when there
 * is no config or the config has no moduleNavigation event. Default label, category and
 * source_location params are added only where neither the event nor the base properties already
 * set them.
 */
package app.ui.items

import nz.co.obretor.news.AnalyticsTracker

fun VideoVmi2.trackModuleNavigation(analyticsProvider: AnalyticsTracker) {
    analyticsConfig?.run {
        val event = getEvent("moduleNavigation") ?: return
        val params = hashMapOf<String, String>()

        val label = caption ?: this@trackModuleNavigation.dataId
        if (event.properties?.containsKey("label") != true) {
            if (baseProperties?.containsKey("label") != true) {
                params["label"] = label
            }
        }

        if (event.properties?.containsKey("category") != true) {
            if (baseProperties?.containsKey("category") != true) {
                params["category"] = "module navigation"
            }
        }

        // Unlike label and category, a source_location key that is present but blank still gets
        // the "/" default.
        if (event.properties?.get("source_location").isNullOrBlank()) {
            if (baseProperties?.get("source_location").isNullOrBlank()) {
                params["source_location"] = "/"
            }
        }

        analyticsProvider.trackConfigEvent("moduleNavigation", this, params)
    }
}
