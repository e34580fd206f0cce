// Stand-in for the Taboola SDK: a recommendation unit view with no ad server behind it; does no network work.
package com.taboola.android

import android.content.Context
import android.widget.FrameLayout
import com.taboola.android.listeners.TBLClassicListener

/**
 * [fetchContent] always reports a failure to the listener, since no content can be fetched.
 */
class TBLClassicUnit(
    context: Context,
    val page: TBLClassicPage,
    val placementName: String,
    val mode: String,
    val placementType: Int,
) : FrameLayout(context) {
    private var listener: TBLClassicListener? = null

    private var extraProperties: Map<String, String> = emptyMap()

    val unitExtraProperties: Map<String, String>
        get() = extraProperties

    fun setTBLClassicListener(listener: TBLClassicListener?) {
        this.listener = listener
    }

    fun setUnitExtraProperties(extraProperties: Map<String, String>) {
        this.extraProperties = HashMap(extraProperties)
    }

    fun fetchContent() {
        listener?.onAdReceiveFail("No content: no ad server reachable")
    }
}
