/*
 * Extension helpers for screens: they show or hide system bars and set status-bar icon colour on
 * both sides of the API 30 split, choose themes and WebView force-dark from theme attributes, fade
 * views, build caption, citation and meta text from optional strings, route HTML links to a
 * callback, and adjust ad sizes, pagers, lists and child counts. Each function acts only on its
 * receiver and arguments and holds no state of its own.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.common.util.DeviceProperties
import com.google.android.material.tabs.TabLayout
import nz.co.obretor.news.R
import nz.co.obretor.news.ui.SplashActivity
import app.tabs.TabTextStyler
import text.ClickActionSpan
import ui.view.NullableStrings

@JvmField
val QUOTE_CHARS = "\"\u2018\u2019\u201a\u201b\u201c\u201d\u201e\u201f"

// Dash variants stripped from the start of a citation
@JvmField
val DASH_CHARS = "-\u2010\u2011\u2012\u2013\u2014\u2015\uFE58\uFE63\uFF0D"

/**
 * On API 30 and later the decor stops fitting system windows, so content stays edge to edge while
 * both bars are shown; a null insets controller leaves only that layout change.
 */
@Suppress("DEPRECATION")
fun Activity.showSystemBars() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
        window.decorView.windowInsetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
    } else {
        // Assigning the whole value drops any hide or immersive flags set by hideSystemBars.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
}

/**
 * Returns a new wrapper context; the receiver keeps its own theme.
 */
@Suppress("DEPRECATION")
fun Context.wrapWithAppTheme(dark: Boolean): Context {
    return ContextThemeWrapper(this, if (dark) R.style.AppTheme_Dark else R.style.AppTheme)
}

/**
 * Unwraps base contexts until an AppCompatActivity turns up, so a theme wrapper around an activity
 * resolves to that activity; a context that is neither ends the walk with null.
 */
fun Context.findAppCompatActivity(): AppCompatActivity? {
    return when (this) {
        is AppCompatActivity -> this
        is ContextWrapper -> baseContext.findAppCompatActivity()
        is android.view.ContextThemeWrapper -> baseContext.findAppCompatActivity()
        else -> null
    }
}

@SuppressWarnings("RestrictTo")
fun WebView.enableForceDark(): Boolean {
    return if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
        // Light themes get force-dark off and dark themes get it on; getBooleanOrThrow throws if
        // the theme lacks isLightTheme.
        val isLightTheme = context.theme.obtainStyledAttributes(intArrayOf(R.attr.isLightTheme))
        WebSettingsCompat.setForceDark(settings, if (isLightTheme.getBooleanOrThrow(0)) WebSettingsCompat.FORCE_DARK_OFF else WebSettingsCompat.FORCE_DARK_ON)
        isLightTheme.recycle()
        true
    } else {
        false
    }
}

/**
 * By default the selected tab uses Tab_Selected and the others Tab.
 */
fun TabLayout.addTabSelectedListener(listener: TabTextStyler = TabTextStyler(R.style.Tab_Selected, R.style.Tab)) {
    addOnTabSelectedListener(listener)
}

/**
 * The release that leaves one finger of a touch with two or more, or the cancel of such a touch:
 * the end of the multi-finger gesture that opens an image.
 */
fun MotionEvent.isMultiTouchRelease(): Boolean = pointerCount >= 2 &&
    (actionMasked == MotionEvent.ACTION_POINTER_UP && pointerCount == 2 || actionMasked == MotionEvent.ACTION_CANCEL)

/**
 * Alpha rises from its current value and translationY is added to the present offset, so the
 * default 0 only fades.
 */
fun View.animateFadeIn(duration: Long, translationY: Float = 0f) {
    ViewCompat
        .animate(this)
        .alpha(1f)
        .translationYBy(translationY)
        .setDuration(duration)
        .setListener(object : ViewPropertyAnimatorListenerAdapter() {
            // Visibility is set at the start, so a view that starts GONE or INVISIBLE is shown
            // while it fades in.
            override fun onAnimationStart(view: View) {
                view.visibility = View.VISIBLE
            }
        })
}

fun View.animateFadeOut(duration: Long) {
    ViewCompat
        .animate(this)
        .alpha(0f)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setListener(object : ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationEnd(view: View) {
                // INVISIBLE rather than GONE keeps the view's layout space while hidden.
                view.visibility = View.INVISIBLE
            }
        })
}

fun View.animateFadeOutThen(duration: Long, translationY: Float, onEnd: (() -> Unit)?) {
    ViewCompat
        .animate(this)
        .alpha(0f)
        .translationYBy(translationY)
        .setDuration(duration)
        .setInterpolator(DecelerateInterpolator())
        .setListener(object : ViewPropertyAnimatorListenerAdapter() {
            override fun onAnimationEnd(view: View) {
                view.visibility = View.INVISIBLE
                // onEnd runs only after the view is hidden; a null callback just hides it.
                onEnd?.invoke()
            }
        })
}

fun List<Pair<AdSize, Boolean>>.filterAdsByWidth(context: Context, @Px maxWidthPx: Int): List<Pair<AdSize, Boolean>> {
    return mapNotNull { if (it.fitsWidth(context, maxWidthPx)) it else null }
}

/**
 * A true flag keeps the size whatever its width; otherwise a 320 dp size at density 2 is 640 px,
 * fitting a 640 px limit but not 600.
 */
fun Pair<AdSize, Boolean>.fitsWidth(context: Context, @Px maxWidthPx: Int): Boolean {
    return second || first.getWidthInPixels(context) <= maxWidthPx
}

/**
 * With both present the caption is trimmed and one trailing period removed, so "Harbour view." and
 * "Staff" pass "Harbour view" and "Staff" to the format; either alone is returned untrimmed,
 * neither gives an empty string.
 */
fun Resources.buildCaption(caption: String?, source: String?): CharSequence {
    val hasCaption = NullableStrings.hasText(caption)
    val hasSource = NullableStrings.hasText(source)
    val result = when {
        hasCaption && hasSource -> {
            getString(R.string.caption_with_source, caption!!.trim().removeSuffix("."), source)
        }
        hasCaption -> {
            caption
        }
        hasSource -> {
            source
        }
        else -> {
            null
        }
    }
    return result ?: ""
}

fun Resources.buildCitation(citation: String?): CharSequence {
    // Null or blank gives an empty string; otherwise one optional leading dash and its surrounding
    // whitespace go, so "– Reporter" becomes "Reporter" and "--x" keeps one dash as "-x".
    val result = citation?.trim()?.ifBlank { null }?.let {
        getString(R.string.cite, it.replace("^\\s*[$DASH_CHARS]?\\s*".toRegex(), ""))
    }
    return result ?: ""
}

fun Resources.buildMetaValue(aValue: String?, bValue: String?): CharSequence {
    val hasA = NullableStrings.hasContent(aValue)
    val result = when {
        hasA && NullableStrings.hasContent(bValue) -> {
            getString(R.string.meta_value_a_b, aValue, bValue)
        }
        hasA -> {
            aValue
        }
        else -> {
            // Reached whenever aValue lacks content; bValue is returned without its own check, and
            // null becomes an empty string below.
            bValue
        }
    }
    return result ?: ""
}

fun Activity.handleLinkIntent(intent: Intent): Boolean {
    // Only a "link" string extra triggers a relaunch through SplashActivity carrying that one
    // extra; any() is true exactly when it was started.
    return arrayOf(intent)
        .mapNotNull { it.extras?.getString("link")?.let { link -> Intent(this, SplashActivity::class.java).apply { putExtra("link", link) } } }
        .map { startActivity(it); true }
        .any()
}

fun String.linkifyHtml(onUrlClicked: (String) -> Unit): CharSequence {
    // Each URLSpan becomes a ClickActionSpan whose LinkClickAction hands the span's URL to
    // onUrlClicked; the final trim drops surrounding whitespace such as trailing paragraph
    // newlines.
    return NullableStrings.mapSpans(HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY), URLSpan::class.java) { urlSpan ->
            if (urlSpan is URLSpan) ClickActionSpan(true, LinkClickAction(onUrlClicked, urlSpan)) else null }
        .trim()
}

fun RecyclerView.firstVisibleItemPosition(): Int {
    // The cast throws unless the layout manager is a LinearLayoutManager or a subclass; the result
    // is RecyclerView.NO_POSITION when no item is visible.
    return (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
}

fun RecyclerView.lastVisibleItemPosition(): Int {
    return (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
}

@Suppress("DEPRECATION")
fun Context.isLightStatusBar(@StyleRes theme: Int = 0): Boolean {
    // A zero theme reads the current theme; otherwise the given style is the attribute source, and
    // getBooleanOrThrow throws if windowLightStatusBar is unset.
    val typedArr = if (theme == 0) {
        this.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowLightStatusBar))
    } else {
        this.theme.obtainStyledAttributes(theme, intArrayOf(android.R.attr.windowLightStatusBar))
    }
    val isLightStatusBar = typedArr.getBooleanOrThrow(0)
    typedArr.recycle()
    return isLightStatusBar
}

fun EventEmitter.addListenerForEvents(eventTypes: Array<out String>, listener: EventListener) {
    // The same listener instance is registered once for each type, in array order.
    eventTypes.forEach { eventType ->
        on(eventType, listener)
    }
}

// Scales the touch slop of the pager's inner RecyclerView through reflection
fun ViewPager2.setPagerTouchSlop(multiplier: Int = 4) {
    // A renamed private field throws NoSuchFieldException. Each call multiplies the current slop
    // again, so an 8 px slop becomes 32 px after one default call and 128 px after two.
    val RecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    RecyclerViewField.isAccessible = true
    val recyclerView = RecyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    touchSlopField.set(recyclerView, touchSlop * multiplier)
}

@Suppress("DEPRECATION")
fun Activity.lockOrientationByDevice() {
    // Phones are locked to portrait; tablets follow the user's rotation setting.
    requestedOrientation = if (!DeviceProperties.isTablet(resources)) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } else {
        ActivityInfo.SCREEN_ORIENTATION_USER
    }
}

@Suppress("DEPRECATION")
fun Activity.hideSystemBars() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
        window.decorView.windowInsetsController?.let { controller ->
            controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            // Hidden bars come back only temporarily on an edge swipe; older versions get this
            // from the immersive sticky flags below.
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}

@Suppress("DEPRECATION")
fun Activity.setLightStatusBars(light: Boolean) {
    val root = window.decorView
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        root.windowInsetsController?.let { controller ->
            val isLight = (controller.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) == WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            if (light != isLight) {
                // Only the light-status-bars bit is compared and changed; the mask argument leaves
                // other appearance bits as they are.
                controller.setSystemBarsAppearance(if (light) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
        }
    }
    if (light) {
        if ((root.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
            root.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or root.systemUiVisibility
        }
    } else {
        if ((root.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
            // OR forces the flag on, then XOR with it clears exactly that flag and keeps all
            // others.
            root.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR xor (root.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
    }
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
}

// Removes surplus trailing children, then appends new ones until there are exactly count
fun <T : ViewGroup> T.resizeChildren(count: Int, createView: (parent: T) -> View) {
    // A non-positive difference gives an empty range, so only one loop does work: 5 children with
    // count 3 removes two from the end, 2 children with count 5 adds three.
    val surplusCount = (childCount - count)
    (1..surplusCount).forEach { removeViewAt(childCount - 1) }
    // Recomputed after removals; each new view goes to the end, so createView must return a view
    // without a parent or addView throws.
    val missingCount = -(childCount - count)
    (1..missingCount).forEach { addView(createView(this)) }
}
