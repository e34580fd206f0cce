// Stand-in for the Brightcove Player SDK: turns activity and fragment lifecycle calls into video view events; does no network work.
package com.brightcove.player.util

import android.app.Activity
import android.os.Bundle
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveExoPlayerVideoView

class LifecycleUtil(private val videoView: BrightcoveExoPlayerVideoView) {

    private fun emit(type: String, properties: Map<String, Any> = emptyMap()) {
        videoView.eventEmitter.emit(type, properties)
    }

    fun onCreate(savedInstanceState: Bundle?, activity: Activity) {
        emit(EventType.ACTIVITY_CREATED, mapOf("activity" to activity))
    }

    fun activityOnStart() = emit(EventType.ACTIVITY_STARTED)

    fun activityOnResume() = emit(EventType.ACTIVITY_RESUMED)

    fun activityOnPause() = emit(EventType.ACTIVITY_PAUSED)

    fun activityOnStop() = emit(EventType.ACTIVITY_STOPPED)

    fun activityOnSaveInstanceState(outState: Bundle) {
        emit(EventType.ACTIVITY_SAVE_INSTANCE_STATE, mapOf("instanceState" to outState))
    }

    fun activityOnDestroy() = emit(EventType.ACTIVITY_DESTROYED)

    fun fragmentOnStart() = emit(EventType.FRAGMENT_STARTED)

    fun fragmentOnResume() = emit(EventType.FRAGMENT_RESUMED)

    fun fragmentOnPause() = emit(EventType.FRAGMENT_PAUSED)

    fun fragmentOnStop() = emit(EventType.FRAGMENT_STOPPED)

    fun onDestroyView() = emit(EventType.FRAGMENT_DESTROYED_VIEW)

    fun fragmentOnDestroy() = emit(EventType.FRAGMENT_DESTROYED)
}
