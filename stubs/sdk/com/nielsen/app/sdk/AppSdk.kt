// Stand-in for the Nielsen App SDK: records the metadata it is given in memory; does no network work.
package com.nielsen.app.sdk

import android.content.Context
import org.json.JSONObject

class AppSdk(
    val context: Context,
    val config: JSONObject,
    private val notifier: IAppNotifier?,
) {
    @Volatile
    var lastMetadata: JSONObject? = null
        private set

    @Volatile
    var isClosed = false
        private set

    fun loadMetadata(metadata: JSONObject) {
        lastMetadata = metadata
    }

    fun close() {
        isClosed = true
    }

    init {
        lastCreated = this
    }

    companion object {
        /**
         * The SDK made last, for tests to read.
         */
        @Volatile
        @JvmStatic
        var lastCreated: AppSdk? = null
            private set
    }
}
