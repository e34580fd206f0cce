package ui.view

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network; used to tell "no connection" apart from other
 * network failures.
 */
@Suppress("DEPRECATION")
fun Context.isOnline(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
        ?.activeNetworkInfo?.isConnected == true
