// Stand-in for the Taboola SDK: a page that builds recommendation units; does no network work.
package com.taboola.android

import android.content.Context
import com.taboola.android.listeners.TBLClassicListener

class TBLClassicPage(val pageUrl: String, val pageType: String) {

    fun build(
        context: Context,
        placementName: String,
        mode: String,
        placementType: Int,
        listener: TBLClassicListener,
    ): TBLClassicUnit = TBLClassicUnit(context, this, placementName, mode, placementType).apply {
        setTBLClassicListener(listener)
    }
}
