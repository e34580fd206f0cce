// Stand-in for the Firebase SDK (core): keeps the application context in memory; does no network work.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        @Volatile
        private var instance: FirebaseApp? = null

        /**
         * The first call wins; later calls return the app that is already there.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(this) {
            instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = instance
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}
