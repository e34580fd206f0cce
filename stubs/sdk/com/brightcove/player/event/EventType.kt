// Stand-in for the Brightcove Player SDK: the event type names; does no network work.
package com.brightcove.player.event

object EventType {
    /** Listeners on ANY get every event. */
    const val ANY = "*"

    const val PLAY = "play"
    const val DID_PLAY = "didPlay"
    const val PAUSE = "pause"
    const val DID_PAUSE = "didPause"
    const val PROGRESS = "progress"
    const val COMPLETED = "completed"
    const val VIDEO_DURATION_CHANGED = "videoDurationChanged"
    const val DID_SEEK_TO = "didSeekTo"
    const val ERROR = "error"
    const val AD_ERROR = "adError"
    const val SOURCE_NOT_PLAYABLE = "sourceNotPlayable"
    const val AD_BREAK_STARTED = "adBreakStarted"
    const val AD_BREAK_COMPLETED = "adBreakCompleted"
    const val ENTER_FULL_SCREEN = "enterFullScreen"
    const val DID_ENTER_FULL_SCREEN = "didEnterFullScreen"
    const val EXIT_FULL_SCREEN = "exitFullScreen"
    const val DID_EXIT_FULL_SCREEN = "didExitFullScreen"
    const val DID_SHOW_MEDIA_CONTROLS = "didShowMediaControls"
    const val DID_HIDE_MEDIA_CONTROLS = "didHideMediaControls"

    const val ACTIVITY_CREATED = "activityCreated"
    const val ACTIVITY_STARTED = "activityStarted"
    const val ACTIVITY_RESUMED = "activityResumed"
    const val ACTIVITY_PAUSED = "activityPaused"
    const val ACTIVITY_STOPPED = "activityStopped"
    const val ACTIVITY_SAVE_INSTANCE_STATE = "activitySaveInstanceState"
    const val ACTIVITY_DESTROYED = "activityDestroyed"
    const val FRAGMENT_STARTED = "fragmentStarted"
    const val FRAGMENT_RESUMED = "fragmentResumed"
    const val FRAGMENT_PAUSED = "fragmentPaused"
    const val FRAGMENT_STOPPED = "fragmentStopped"
    const val FRAGMENT_DESTROYED_VIEW = "fragmentDestroyedView"
    const val FRAGMENT_DESTROYED = "fragmentDestroyed"
}
