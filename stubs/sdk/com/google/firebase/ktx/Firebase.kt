// Stand-in for the Firebase SDK (ktx): the receiver of the ktx extension properties; does no network work.
package com.google.firebase.ktx

object Firebase
