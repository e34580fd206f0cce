/*
 * Re-attaches scrollListener to searchRecycler, removing it first so it is never registered twice.
 */
package nz.co.obretor.news.ui.home

suspend fun HomeFragment.searchScrollCoroutine() {
    searchRecycler?.removeOnScrollListener(scrollListener)
    searchRecycler?.addOnScrollListener(scrollListener)
}
