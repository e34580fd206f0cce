// Stand-in for the Taboola SDK: the callbacks of a recommendation unit; does no network work.
package com.taboola.android.listeners

abstract class TBLClassicListener {

    /**
     * Returning true leaves the click to the SDK.
     */
    open fun onItemClick(
        placementName: String,
        itemId: String,
        clickUrl: String,
        isOrganic: Boolean,
        customData: String,
    ): Boolean = true

    open fun onAdReceiveSuccess() {
    }

    open fun onAdReceiveFail(error: String) {
    }

    open fun onEvent(actionType: Int, data: String) {
    }

    open fun onUpdateContentCompleted() {
    }

    open fun onResize(height: Int) {
    }
}
