package util

import android.content.Context

/**
 * Holds the application context that gradient backgrounds are built from; set when the app starts.
 */
object Gradient {

    lateinit var appContext: Context
        private set

    fun initialize(context: Context) {
        // The application context is kept, not the one passed in. Reading appContext before this
        // call throws.
        appContext = context.applicationContext
    }
}
