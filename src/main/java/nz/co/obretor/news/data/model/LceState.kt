/*
 * Screen states for content, loading and error: Content, LoadingOther and Refreshing report
 * hasContent true, while InitialLoad and Error report false.
 */
package nz.co.obretor.news.data.model

import android.os.Bundle

sealed class LceState(val hasContent: Boolean = false) {
    object Content : LceState(true)
    object LoadingOther : LceState(true)
    object InitialLoad : LceState()
    object Refreshing : LceState(true)
    /**
     * Every field has a default, so Error() alone is a valid state.
     */
    data class Error(
        val heading: String = "",
        val message: String = "",
        val primaryResId: Int = 0,
        val secondaryResId: Int = 0,
        val extra: Bundle? = null,
        val is404: Boolean = false,
    ) : LceState()
}
