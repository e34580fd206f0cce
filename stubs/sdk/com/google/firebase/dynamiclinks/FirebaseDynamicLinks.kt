// Stand-in for the Firebase Dynamic Links SDK: no link service can be reached, so the intent's own URI is the link; does no network work.
package com.google.firebase.dynamiclinks

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Unlike Firebase, getDynamicLink never resolves to null data here.
 */
class FirebaseDynamicLinks private constructor() {

    /**
     * A real dynamic link service can't be had, so no short link is resolved: the result carries
     * intent.data as it is (null when the intent has none).
     */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData> =
        Tasks.forResult(PendingDynamicLinkData(intent.data))

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
