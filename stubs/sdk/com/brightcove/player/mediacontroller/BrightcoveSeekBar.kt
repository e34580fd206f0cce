// Stand-in for the Brightcove Player SDK: the media controller's seek bar; does no network work.
package com.brightcove.player.mediacontroller

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

open class BrightcoveSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SeekBar(context, attrs)
