/*
 * Adapts Taboola classic listener callbacks to the optional lambdas supplied by createUnit. Item
 * clicks pass the click URL, while success and failure pass nothing. Each lambda runs in addition
 * to the base-class behaviour, and the remaining overrides only delegate to it.
 */
package app.ads

import com.taboola.android.listeners.TBLClassicListener

internal class TaboolaListener(
    private val onItemClickAction: ((String) -> Unit)?,
    private val onSuccessAction: (() -> Unit)?,
    private val onFailAction: (() -> Unit)?,
) : TBLClassicListener() {
    override fun onItemClick(
        placementName: String,
        itemId: String,
        clickUrl: String,
        organic: Boolean,
        trackingData: String,
    ): Boolean {
        // Invoked before super, so the callback sees the click before the default handling whose
        // result is returned.
        onItemClickAction?.invoke(clickUrl)
        return super.onItemClick(placementName, itemId, clickUrl, organic, trackingData)
    }

    override fun onAdReceiveFail(reason: String) {
        super.onAdReceiveFail(reason)
        onFailAction?.invoke()
    }

    override fun onAdReceiveSuccess() {
        super.onAdReceiveSuccess()
        onSuccessAction?.invoke()
    }

    override fun onEvent(eventType: Int, placementName: String) {
        super.onEvent(eventType, placementName)
    }

    override fun onUpdateContentCompleted() {
        super.onUpdateContentCompleted()
    }

    override fun onResize(height: Int) {
        super.onResize(height)
    }
}
