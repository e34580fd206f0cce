/*
 * Shows an HTML embed inside a recycler list item by building a fresh WebView in the layout's
 * container on each new bind and loading the model's markup into it. The WebView's client routes
 * URLs that carry deeplink or externallink flags through a one-second throttle and the model's
 * onClick callback, and rebuilds the WebView once if its render process dies. The holder's view
 * model is shared state: bind stores it, the URL filter and isDark read it, and clearView resets
 * it. Callers drive the WebView lifecycle through pauseView, resumeView and clearView, and can
 * resize it with updateTileWidth.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.os.Build
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.Px
import app.ads.DebugFlags
import app.feed.decor.DarkThemeAware
import app.ui.ItemHolder
import app.feed.diff.ListUpdater
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.R
import ui.view.dpToPx
import ui.view.isNotNullOrEmpty
import ui.view.setHorizontalPadding
import ui.view.setPaddings
import ui.view.setWidth
import java.util.Date
import kotlin.math.roundToInt

class EmbedWebViewHolder(parent: ViewGroup, private val applyContentMargin: Boolean = true) : ItemHolder<ViewGroup>(parent, R.layout.view_scrollable_web_view), DarkThemeAware, ListUpdater<VideoVmi> {

    private var viewModel: VideoVmi? = null
        set(value) {
            field = value
        }

    /**
     * Falls back to light when no model is bound, e.g. after clearView.
     */
    override val isDark: Boolean
        get() = viewModel?.isDarkTheme ?: false

    companion object {
        private fun loadHtml(baseUrl: String?, webView: WebView, html: String, mimeType: String, encoding: String) {
            // With no base URL the markup is loaded without an origin, so relative links in it
            // cannot resolve.
            if (baseUrl != null) webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null)
            else webView.loadData(html, mimeType, encoding)
        }
    }

    /**
     * recreateOnCrash is true for the first WebView and false for the replacement built after a
     * render process loss, so a WebView that crashes again is not rebuilt in a loop.
     */
    private fun createWebView(container: ViewGroup, recreateOnCrash: Boolean = true): WebView {
        val webView = WebView(container.context)
        webView.apply {
            scrollIndicators = 0
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            isFocusable = true
            isClickable = true
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                fun isDeepLink(url: String): Boolean {
                    return url.startsWith("http") &&
                            (url.contains("deeplink=true", true) || url.contains("externallink=true", true))
                }

                // Returning true stops the WebView from navigating to the URL; returning false
                // lets it load the page itself.
                private fun shouldOverrideUrl(url: String): Boolean {
                    // if url matches JS Callback pattern, e.g. callback://height/1, handle it and leave
                    if (url.startsWith("callback://height/")) {
                        val height = url.substring("callback://height/".length).toDoubleOrNull()
                        height?.let {
                            it.roundToInt().dpToPx(webView.context)
                        }
                        // Height callbacks are always consumed so the WebView never tries to
                        // navigate to the callback scheme.
                        return true
                    }

                    // if url seems harmless like it points to the original domain, don't override it
                    val baseUrl = viewModel?.videoId
                    if (baseUrl.isNotNullOrEmpty()) {
                        // URLs containing the model's videoId stay inside the WebView, even if
                        // they also carry a deep link flag.
                        if (url.contains(viewModel?.videoId!!)) return false
                    }

                    if (url.startsWith("http") &&
                        (url.contains("deeplink=true", true) || url.contains("externallink=true", true))) {
                        handleUrl(url)
                        return true
                    }
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    if (url != null && url.startsWith("http") &&
                        (url.contains("deeplink=true", true) || url.contains("externallink=true", true))) {
                        handleUrl(url)
                        // The deep link is handed to handleUrl and loading is stopped so the
                        // frame does not stay on the link resource.
                        view?.stopLoading()
                    } else {
                        super.onLoadResource(view, url)
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    return shouldOverrideUrl(url) || super.shouldOverrideUrlLoading(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return shouldOverrideUrl(request.url.toString()) || super.shouldOverrideUrlLoading(view, request)
                }

                override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                    // A render process the system killed without a crash (API 26+) is always
                    // rebuilt; a real crash is rebuilt only when recreateOnCrash is set.
                    val recreateOnCrashFinal = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) || recreateOnCrash
                    container.removeAllViews()
                    this@apply.destroy()
                    if (recreateOnCrashFinal) {
                        val newWebView = createWebView(container, false)
                        container.addView(newWebView)
                    }
                    // Returning true tells the WebView framework the loss was handled, so it does
                    // not terminate the app.
                    return true
                }

                override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                    if (isDeepLink(request?.url.toString())) {
                        return null
                    }
                    return super.shouldInterceptRequest(view, request)
                }

            }
        }
        return webView
    }

    /**
     * Synchronized because the client callbacks and UI calls may reach this from different
     * threads.
     */
    @Synchronized
    fun isThrottled(throttleDurationMillis: Int): Boolean {
        val time = lastCallbackTime
        val current = Date().time
        // A call at 5000 ms after an accepted one at 4400 ms is throttled with a 1000 ms window;
        // the stamp is kept, so the window runs from the last accepted call. The first call always
        // passes, since the stamp starts at 0.
        if (time > 0 && current - time < throttleDurationMillis) return true
        lastCallbackTime = current
        return false
    }
    private var lastCallbackTime = 0L

    fun clearView() {
        // The WebView is looked up before the root's children are removed, because afterwards the
        // container holding it can no longer be found.
        val webView = findWebView()
        with(view) {
            removeAllViews()
            webView?.destroy()
        }
        viewModel = null
    }

    private fun findWebView(): WebView? {
        val container = view.findViewById<ViewGroup>(R.id.container)
        // Only a container holding exactly one child is treated as holding the WebView.
        return if (container != null && container.childCount == 1) container.getChildAt(0) as WebView
        else null
    }

    private fun handleUrl(url: String) {
        if (isThrottled(1000)) return
        // Links already on mainsite.example or containing /api go to onClick unchanged.
        if (url.contains("mainsite.example") || url.contains("/api")) {
            viewModel?.onClick?.invoke(url)
        } else {
            var alteredUrl = url
            alteredUrl = alteredUrl
                .replace("testsite.example", "mainsite.example")
                .replace("legacysite.example", "mainsite.example")
            viewModel?.onClick?.invoke(alteredUrl)
        }
    }

    fun pauseView() {
        findWebView()?.onPause()
    }

    fun resumeView() {
        findWebView()?.onResume()
    }

    fun updateTileWidth(maxNoOfColumns: Int) {
        val webView = findWebView() ?: return
        val resources = webView.resources ?: return
        try {
            val metrics = resources.displayMetrics
            val minPaddings = resources.getDimension(R.dimen.new_default_side_margin) * 2
            val itemSpacings = (maxNoOfColumns - 1) * resources.getDimension(R.dimen.multi_column_html_spacing)
            // With a 1080 px screen, a 16 px side margin (32 total) and 8 px spacing over 3
            // columns (16 total), the tile is (1080 - 32 - 16) / 3 = 344 px.
            val tileWidth = (metrics.widthPixels - minPaddings - itemSpacings) / maxNoOfColumns
            findWebView()?.setWidth(tileWidth.toInt())
        } catch (e: Exception) {
            // Failures are logged to Crashlytics only when crash reporting is enabled, and the
            // width is left unchanged.
            if (DebugFlags.isCrashReportingEnabled()) {
                Firebase.crashlytics.log("Failed to calculate tile width for the multi column html item")
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    fun updatePaddings(@Px start: Int, @Px end: Int, @Px top: Int) {
        view.setPaddings(start, top, end)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind(vmi: VideoVmi) {
        with(view) {
            // Padding is applied before the same-model check, so it is refreshed even when the
            // content is not reloaded.
            if (applyContentMargin) {
                val horizontalMargin = resources.getDimensionPixelSize(R.dimen.default_content_side_margin)
                setHorizontalPadding(horizontalMargin)
            }

            // An equal model keeps the current WebView and page, avoiding a reload on rebinds.
            if (viewModel == vmi) return
            viewModel = vmi

            val container = this.findViewById<ViewGroup>(R.id.container) ?: return
            with(container) {
                removeAllViews()
                // Because the container was just cleared, a new WebView is always created here.
                if (childCount == 0) addView(createWebView(container))
                findWebView()?.let {
                    it.onResume()
                    loadHtml(vmi.videoId, it, vmi.length ?: "", "text/html", "UTF-8")
                    it.contentDescription = resources.getString(R.string.acc_embed, vmi.type ?: "", vmi.title)
                    // The listener returns false so the WebView still gets every touch; onStart
                    // fires on each finger lift, not only on taps.
                    it.setOnTouchListener { _, e ->
                        when (e.action) {
                            MotionEvent.ACTION_UP -> vmi.onStart?.invoke()
                        }
                        return@setOnTouchListener false
                    }
                }
            }
        }
    }
}
