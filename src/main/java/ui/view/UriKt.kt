package ui.view

import android.net.Uri

fun Uri.isHost(host: String, allowSubdomains: Boolean = true, useUriString: Boolean = true): Boolean {
    // A leading dot is ignored, matching is case-insensitive, and subdomains need the dot, so
    // "xhost.com" never matches "host.com".
    val actualHost = if (host.startsWith(".")) host.substring(1) else host
    // Without a host part, the whole URI string is compared instead when allowed
    val uriHost = getHost() ?: if (useUriString) toString() else null
    return uriHost != null && (
        actualHost.equals(uriHost, true) ||
            (allowSubdomains && uriHost.endsWith(".$actualHost", true))
        )
}
