package ui.view

import android.webkit.WebView

/**
 * Sets up a WebView that shows local or remote pages: JavaScript and DOM storage follow
 * [enableJavaScript], and the page is fitted to the view's width.
 */
fun WebView.setWebViewOptions(enableJavaScript: Boolean) {
    settings.javaScriptEnabled = enableJavaScript
    // DOM storage is switched on and off together with JavaScript.
    settings.domStorageEnabled = enableJavaScript
    // Overview mode with a wide viewport zooms the page out to fit the view's width.
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
}
