package app.ads

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

/**
 * Custom Nav Directions
 */
class AppNavDirections private constructor() {
    /**
     * Builds the navigation directives for actions that have no generated Directions class.
     */
    companion object Factory {

        /**
         * Watch Live Stream Action
         * @return A navigation directive
         */
        fun watchLiveStream(liveStreamUrl: String): NavDirections = WatchLiveStream(liveStreamUrl)

        /**
         * Action-only, so it carries no arguments.
         */
        fun popToRoot(): NavDirections = ActionOnlyNavDirections(R.id.popToRoot)

        /**
         * Opens the section screen for the section selected in the summary repository.
         */
        fun toSection(): NavDirections = ActionOnlyNavDirections(R.id.toSection)

        /**
         * Update required Action
         * @param message Message display in Update app prompt
         * @return A navigation directive
         */
        fun updateRequired(message: String): NavDirections = UpdateRequired(message)
    }

    /**
     * Passes the stream URL to the destination under the key "liveStreamUrl". The key must match
     * the argument name that the destination reads.
     */
    data class WatchLiveStream(val liveStreamUrl: String) :
        NavDirections {
        override val actionId: Int = R.id.watchLiveStream
        /**
         * A fresh Bundle is built on each access, so changing a returned Bundle does not affect
         * later navigations.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("liveStreamUrl", this.liveStreamUrl)
                return result
            }
    }

    /**
     * The destination reads the prompt text under the argument key "message".
     */
    data class UpdateRequired(val message: String) : NavDirections {
        override val actionId: Int = R.id.updateRequired
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("message", this.message)
                return result
            }

    }
}
