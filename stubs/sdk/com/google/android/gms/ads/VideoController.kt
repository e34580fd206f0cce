// Stand-in for the Google Mobile Ads SDK: the video controls of an ad view; does no network work.
package com.google.android.gms.ads

class VideoController {
    @Volatile
    var isMuted: Boolean = false
        private set

    fun mute(mute: Boolean) {
        isMuted = mute
    }
}
