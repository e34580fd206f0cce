// Stand-in for the Firebase Cloud Messaging SDK: the service base class; does no network work.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Nothing delivers messages here: a test calls [onMessageReceived] or [onNewToken] itself.
 */
abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
