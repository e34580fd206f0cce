// Stand-in for the Brightcove Player SDK: the base of a media controller given to the video view; does no network work.
package com.brightcove.player.mediacontroller

import com.brightcove.player.view.BrightcoveExoPlayerVideoView

open class BrightcoveMediaController(protected val videoView: BrightcoveExoPlayerVideoView)
