// Stand-in for the Brightcove Player SDK: a video's metadata; does no network work.
package com.brightcove.player.model

import android.net.Uri

/**
 * [durationLong] is in milliseconds, -1 when unknown (as for a live stream).
 */
class Video(
    val id: String?,
    val name: String?,
    val uri: Uri? = null,
    val durationLong: Long = -1L,
) {
    override fun toString(): String = "Video(id=$id, name=$name)"
}
