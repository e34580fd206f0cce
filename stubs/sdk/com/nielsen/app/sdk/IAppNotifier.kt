// Stand-in for the Nielsen App SDK: the SDK event callback; does no network work.
package com.nielsen.app.sdk

fun interface IAppNotifier {
    fun onAppSdkEvent(timestamp: Long, code: Int, description: String?)
}
