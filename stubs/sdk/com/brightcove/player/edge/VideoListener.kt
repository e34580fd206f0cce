// Stand-in for the Brightcove Player SDK: the callbacks of a catalog lookup; does no network work.
package com.brightcove.player.edge

import com.brightcove.player.model.Video

abstract class VideoListener {

    abstract fun onVideo(video: Video)

    open fun onError(errors: List<CatalogError>) {
    }
}
