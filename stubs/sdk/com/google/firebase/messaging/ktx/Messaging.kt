// Stand-in for the Firebase Cloud Messaging SDK (ktx): the Firebase.messaging property; does no network work.
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
