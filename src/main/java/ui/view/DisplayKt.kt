package ui.view

import android.content.Context
import android.graphics.Point

/**
 * The display size in pixels. With [supportLandscape] false, x is always the shorter side.
 */
fun Context.displaySize(supportLandscape: Boolean): Point {
    val metrics = resources.displayMetrics
    // With supportLandscape false, a 1920×1080 display gives (1080, 1920). A portrait display is
    // returned as it is.
    return if (supportLandscape || metrics.widthPixels <= metrics.heightPixels) {
        Point(metrics.widthPixels, metrics.heightPixels)
    } else {
        Point(metrics.heightPixels, metrics.widthPixels)
    }
}
