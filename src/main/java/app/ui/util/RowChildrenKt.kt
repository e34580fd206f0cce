package app.ui.util

import android.view.View
import android.view.ViewGroup

/** Removes surplus trailing children, then adds ones from [createView] until there are [count]. */
fun <T : ViewGroup> T.setNumberOfChildren(count: Int, createView: T.() -> View) {
    while (childCount > count) removeViewAt(childCount - 1)
    while (childCount < count) addView(createView())
}
