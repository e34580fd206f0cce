// Stand-in for the Firebase Cloud Messaging SDK: a received message; does no network work.
package com.google.firebase.messaging

/**
 * Public constructor so a test can build the message it hands to onMessageReceived.
 */
class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
