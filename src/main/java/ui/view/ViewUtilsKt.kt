/*
 * Extension functions for Android views: they apply a style's attributes to a view at runtime,
 * read its window position and size, edit the width, height and margins in its layout params, set
 * padding, attach click listeners built by Debounce, and toggle visibility with an optional alpha
 * animation. The functions work independently of each other. The only state they share is the
 * viewTag_visibilityAnim tag, which holds the running visibility animator so that a later show
 * call can cancel it. The margin helpers need MarginLayoutParams, either on the view or passed in.
 */
package ui.view

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import app.animation.CallbackAnimatorListener
import debounce.Debounce
import res.ViewStyleables
import res.ViewTags

/**
 * Applies the attributes of the given style to this view.
 *
 * # Reads attributes:
 * ## [View]
 * - `android:background` (set only if not `null`)
 * - `android:stateListAnimator`
 * - `android:elevation`
 * - `android:padding`, `android:paddingStart`, `android:paddingLeft`, `android:paddingTop`,
 *   `android:paddingEnd`, `android:paddingRight`, `android:paddingBottom`
 * - `android:minHeight`, `android:minWidth`
 *
 * ## [TextView]
 * - the text paint attributes
 * - `android:textColor`
 * - `android:lineSpacingExtra`
 * - `android:lineSpacingMultiplier`
 * - `android:letterSpacing`
 * - `android:gravity`
 * - `android:textAllCaps`
 */
@SuppressLint("PrivateResource", "Recycle")
fun View.applyViewAttributes(@AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0) {
    // Returning here, before the typed array is obtained, skips styling in the layout editor
    // preview and leaves nothing to recycle.
    if (isInEditMode) return
    // The attribute set is null, so every value comes only from the defStyleAttr theme lookup and
    // from defStyleRes.
    val array = context.obtainStyledAttributes(null, ViewStyleables.View, defStyleAttr, defStyleRes)

    array.getDrawable(ViewStyleables.View_android_background)?.let {
        background = it
    }

    // The hasValue check keeps the view's existing animator when the style does not define one.
    if (array.hasValue(ViewStyleables.View_android_stateListAnimator)) {
        stateListAnimator = AnimatorInflater.loadStateListAnimator(
           context, array.getResourceId(ViewStyleables.View_android_stateListAnimator, 0)
        )
    }

    if (array.hasValue(ViewStyleables.View_android_elevation)) {
        ViewCompat.setElevation(this, array.getDimension(ViewStyleables.View_android_elevation, 0f))
    }

    // A value of -1 means no uniform padding was given. For example, a padding of 8dp at density 2
    // applies 16 px to all four sides and ignores the per-side attributes.
    val padding = array.getDimensionPixelSize(ViewStyleables.View_android_padding, -1)
    if (padding != -1) {
        setPadding(padding, padding, padding, padding)
    } else {
        // Start falls back to left, then to the current paddingStart, and end falls back to right.
        // If a style defines only paddingLeft = 12, start becomes 12 and the other sides keep
        // their current values.
        setPaddingRelative(
            array.getDimensionPixelSize(
                ViewStyleables.View_android_paddingStart,
                array.getDimensionPixelSize(ViewStyleables.View_android_paddingLeft, paddingStart)
            ),
            array.getDimensionPixelSize(
                ViewStyleables.View_android_paddingTop, paddingTop
            ),
            array.getDimensionPixelSize(
                ViewStyleables.View_android_paddingEnd,
                array.getDimensionPixelSize(ViewStyleables.View_android_paddingRight, paddingEnd)
            ),
            array.getDimensionPixelSize(
                ViewStyleables.View_android_paddingBottom, paddingBottom
            )
        )
    }

    // Unlike padding, the minimum sizes reset to 0 when the style lacks them, replacing values set
    // earlier.
    minimumHeight = array.getDimensionPixelSize(ViewStyleables.View_android_minHeight, 0)
    minimumWidth = array.getDimensionPixelSize(ViewStyleables.View_android_minWidth, 0)

    if (this is TextView) {
        val paint = this.paint
        // The paint receives the same style pair, so it reads from the same sources as the rest of
        // this method.
        paint.applyStyle(context, null, defStyleAttr, defStyleRes)
        // The text attributes use a separate styleable, so they need a second typed array, which
        // is recycled right after its reads.
        val ta = context.obtainStyledAttributes(
            null,
            ViewStyleables.TextAppearanceHelper,
            defStyleAttr,
            defStyleRes
        )

        ta.getColorStateList(ViewStyleables.TextAppearanceHelper_android_textColor)?.let {
            setTextColor(it)
        }

        // Each value defaults to the current one, so missing attributes leave the spacing
        // unchanged.
        setLineSpacing(
            ta.getDimension(
                ViewStyleables.TextAppearanceHelper_android_lineSpacingExtra,
                lineSpacingExtra
            ),
            ta.getFloat(
                ViewStyleables.TextAppearanceHelper_android_lineSpacingMultiplier,
                lineSpacingMultiplier
            )
        )

        letterSpacing =
            ta.getFloat(ViewStyleables.TextAppearanceHelper_android_letterSpacing, letterSpacing)

        ta.recycle()

        // Gravity and textAllCaps are read from the View array rather than ta, so they must be
        // read before that array is recycled at the end.
        gravity = array.getInt(ViewStyleables.View_android_gravity, gravity)

        // getBoolean cannot tell an absent value from false, so the hasValue filter applies caps
        // only when the style sets it; an explicit false turns caps off.
        array.getBoolean(ViewStyleables.View_android_textAllCaps, false)
            .takeIf { array.hasValue(ViewStyleables.View_android_textAllCaps) }
            ?.let { isAllCaps = it }
    }

    // The array is recycled last because the TextView branch still reads from it.
    array.recycle()
}

fun View.getLocationInWindow(): Point {
    // The two-element array receives x and y relative to the window.
    return IntArray(2).let {
        getLocationInWindow(it)
        Point(it[0], it[1])
    }
}

fun View.getMeasuredSize(
    força: Boolean = false,
    widthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    heightMeasureSpec: Int = widthMeasureSpec
): Point {
    // The view is measured only when forced or when a measured dimension is still zero. The
    // default spec is UNSPECIFIED with size 0, so the view reports its desired size, and the
    // height spec defaults to the width spec.
    if (força || measuredHeight == 0 || measuredWidth == 0) {
        measure(widthMeasureSpec, heightMeasureSpec)
    }
    return Point(measuredWidth, measuredHeight)
}

fun View.getViewSize(callback: (Point) -> Unit) {
    // A view with both sizes zero is treated as not yet laid out. The listener removes itself
    // before calling back, so the callback runs once, after the next layout pass.
    if (width == 0 && height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback(Point(width, height))
            }
        })
    } else {
        // A view that already has a size still gets its callback posted, so both branches deliver
        // the size asynchronously.
        post {
            callback(Point(width, height))
        }
    }
}

fun View.setHeight(@Px height: Int, nullableLayoutParamsTolerated: Boolean = true) {
    // Reassigning the changed params makes the view request layout. With null layout params
    // nothing changes, unless the tolerance flag is false, in which case check throws
    // IllegalStateException.
    layoutParams?.also { it.height = height }.also {
        check(it != null || nullableLayoutParamsTolerated) { "Cannot set width on a view with no layout params." }
    }?.also { layoutParams = it }
}

fun View.setHorizontalMargins(
    @Px horizontal: Int,
    params: ViewGroup.MarginLayoutParams? = null
) {
    setMargins(start = horizontal, end = horizontal, params = params)
}

fun View.setHorizontalPadding(@Px padding: Int) {
    setPaddings(start = padding, end = padding)
}

/**
 * The defaults read the current margins, so a caller can change one side and keep the rest.
 */
fun View.setMargins(
    @Px start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
    @Px end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
    @Px topMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    @Px bottomMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
    params: ViewGroup.MarginLayoutParams? = null
) {
    // The view's own params take precedence; the params argument is used only when the view's
    // params do not support margins.
    val marginParams = layoutParams as? ViewGroup.MarginLayoutParams ?: params
    if (marginParams == null) {
        throw UnsupportedOperationException(
            if (layoutParams == null) {
                "View has no layout params"
            } else {
                "$layoutParams does not support margins"
            }
        )
    }

    marginParams.also {
        it.setMarginStart(start)
        it.setMarginEnd(end)
        it.topMargin = topMargin
        it.bottomMargin = bottomMargin
    }.also {
        // When the view's own params object was edited, a relayout is enough. A supplied params
        // object is installed as the new layout params.
        when (it) {
            layoutParams -> requestLayout()
            else -> layoutParams = it
        }
    }
}

/**
 * Here the defaults are 0, so an omitted axis is cleared rather than kept.
 */
fun View.setMargins(
    @Px horizontal: Int = 0,
    @Px vertical: Int = 0,
    params: ViewGroup.MarginLayoutParams? = null
) {
    setMargins(
        start = horizontal,
        end = horizontal,
        topMargin = vertical,
        bottomMargin = vertical,
        params = params
    )
}

/**
 * The receiver is returned typed as V, so calls can be chained.
 */
fun <V : View> V.setOnDebounceClickListener(
    debounceKey: Any,
    interval: Long,
    listener: () -> Unit
): V {
    setOnClickListener(Debounce.DebounceClickListener(debounceKey, interval, listener))
    return this
}

fun <V : View> V.setOnDebounceClickListener(listener: () -> Unit): V {
    // Uses a 300 ms interval and the shared default key.
    return setOnDebounceClickListener(Debounce.DEFAULT_KEY, 300L, listener)
}

fun View.setPaddings(@Px padding: Int) {
    setPadding(padding, padding, padding, padding)
}

/**
 * Relative padding is used, and each omitted side keeps its current value.
 */
fun View.setPaddings(
    @Px start: Int = paddingStart,
    @Px top: Int = paddingTop,
    @Px end: Int = paddingEnd,
    @Px bottom: Int = paddingBottom
) {
    setPaddingRelative(start, top, end, bottom)
}

fun View.setWidth(@Px width: Int, nullableLayoutParamsTolerated: Boolean = true) {
    // Same flow as setHeight: the params are updated and reassigned, or the call fails only when
    // the tolerance flag is false.
    layoutParams?.also { it.width = width }.also {
        check(it != null || nullableLayoutParamsTolerated) { "Cannot set width on a view with no layout params." }
    }?.also { layoutParams = it }
}

/**
 * Sets the visibility to `View.VISIBLE` when [visible] is true, else to [visibilityWhenHidden].
 * When [animate] is true, the alpha is animated to 1 or 0 over [animDuration] and the
 * visibility is changed by the animator's listener; a running visibility animation is cancelled first.
 * */
fun View.show(
    visible: Boolean = true,
    visibilityWhenHidden: Int = View.GONE,
    animate: Boolean = false,
    animDuration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)
) {
    (getTag(ViewTags.viewTag_visibilityAnim) as? ObjectAnimator)?.cancel()

    if (animate) {
        // The alpha animates from its current value to 1 or 0.
        val animator = ObjectAnimator.ofFloat(this, View.ALPHA, if (visible) 1f else 0f)

        animator.addListener(
            CallbackAnimatorListener(
                { if (visible) visibility = View.VISIBLE },
                {
                    if (!visible) visibility = visibilityWhenHidden
                    // Clearing the tag stops a later show call from cancelling an animator that
                    // has already finished.
                    setTag(ViewTags.viewTag_visibilityAnim, null)
                }
            )
        )

        // The animator is stored under the tag so that the next show call can cancel it before
        // starting its own.
        this.setTag(ViewTags.viewTag_visibilityAnim, animator)
        animator.duration = animDuration.toLong()
        animator.start()
    } else {
        // Without animation, the alpha is left as it is and only the visibility changes.
        visibility = if (visible) View.VISIBLE else visibilityWhenHidden
    }
}
