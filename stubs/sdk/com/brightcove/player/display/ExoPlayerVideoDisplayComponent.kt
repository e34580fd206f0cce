// Stand-in for the Brightcove Player SDK: the display state of the video view; does no network work.
package com.brightcove.player.display

class ExoPlayerVideoDisplayComponent {
    /**
     * Position of the live edge in milliseconds, -1 when none is known. Nothing decodes a stream
     * here, so only a test sets it.
     */
    @Volatile
    var liveEdgeLong: Long = -1L
}
