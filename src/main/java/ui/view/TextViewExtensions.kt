/*
 * Extends TextView with an inline icon, emptiness-driven visibility and per-side compound
 * drawables. The icon is an IconSpan on a one-character placeholder placed before or after the
 * text. The compound drawable setters read the current drawables so callers can replace one side
 * while keeping the others. Resource-ID overloads resolve drawables and then delegate to the
 * Drawable versions or to setCompoundDrawablesRelativeWithIntrinsicBounds.
 */
package ui.view

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import span.IconSpan

fun TextView.addIcon(
    @DrawableRes iconResId: Int,
    @Dimension iconPadding: Int = compoundDrawablePadding,
    @Dimension iconSize: Float = 0f,
    iconAtStart: Boolean = true,
    boundsFromIntrinsic: Boolean = true,
    text: CharSequence = getText(),
    tint: Boolean = false,
): IconSpan? {
    // !! makes an ID that resolves to no drawable throw instead of returning null.
    val image = AppCompatResources.getDrawable(context, iconResId)!!
    return addIcon(
        image,
        iconPadding,
        iconSize,
        iconAtStart,
        boundsFromIntrinsic,
        text,
        tint,
    )
}

fun TextView.addIcon(
    image: Drawable,
    @Dimension iconPadding: Int,
    @Dimension iconSize: Float,
    iconAtStart: Boolean,
    boundsFromIntrinsic: Boolean,
    text: CharSequence,
    tint: Boolean,
): IconSpan? {
    var imageDrawable = image
    // mutate comes before tinting so the tint does not spread to other drawables sharing the same
    // constant state.
    if (tint) {
        imageDrawable = DrawableCompat.wrap(image.mutate())
    }
    val spannable = IconSpan(imageDrawable)
    // When boundsFromIntrinsic is false, the drawable keeps whatever bounds it already had.
    if (boundsFromIntrinsic) {
        image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
    }
    // Padding goes on the side facing the text: end padding for a leading icon, start padding for
    // a trailing one.
    if (iconAtStart) {
        spannable.setEndPadding(iconPadding)
    } else {
        spannable.setStartPadding(iconPadding)
    }

    spannable.setIconSize(iconSize)
    spannable.setTinted(tint)

    // A single space carries the span, so the icon takes one character; EXCLUSIVE_EXCLUSIVE keeps
    // text inserted at its edges out of the span.
    val ss = SpannableString(" ")
    ss.setSpan(spannable, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    // For example, text "Hi" with iconAtStart gives " Hi" with the span at index 0; otherwise it
    // gives "Hi " with the span at index 2.
    val placeHolder = if (iconAtStart) ss else text
    val actualText = if (iconAtStart) text else ss
    // Replaces the whole text, so calling again with the default text argument keeps the earlier
    // icon and adds another.
    setText(TextUtils.concat(placeHolder, actualText))
    return spannable
}

val TextView.isEmpty: Boolean
    inline get() = length() == 0

val TextView.isNotEmpty: Boolean
    inline get() = !isEmpty

/**
 * Shows the view when it has text and otherwise applies emptyVisibility (GONE by default); returns
 * whether it had text.
 */
fun TextView.showHideIfEmpty(emptyVisibility: Int = View.GONE): Boolean {
    val not = isNotEmpty
    visibility = if (not) View.VISIBLE else emptyVisibility
    return not
}

/**
 * Start and end read the relative array, which follows layout direction; top and bottom read the
 * absolute array at the same indices.
 */
val TextView.compoundDrawableStart: Drawable? get() = getCompoundDrawablesRelative().get(0)

val TextView.compoundDrawableTop: Drawable? get() = getCompoundDrawables().get(1)

val TextView.compoundDrawableEnd: Drawable? get() = getCompoundDrawablesRelative().get(2)

val TextView.compoundDrawableBottom: Drawable? get() = getCompoundDrawables().get(3)

/**
 * Each omitted side keeps its current drawable, and all four are reset to their intrinsic bounds.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun TextView.setCompoundDrawable(
    start: Drawable? = compoundDrawableStart,
    top: Drawable? = compoundDrawableTop,
    end: Drawable? = compoundDrawableEnd,
    bottom: Drawable? = compoundDrawableBottom,
) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun TextView.setCompoundDrawableResource(
    @DrawableRes startId: Int? = null,
    @DrawableRes topId: Int? = null,
    @DrawableRes endId: Int? = null,
    @DrawableRes bottomId: Int? = null,
) {
    // Only a non-null ID replaces a side; a null ID keeps that side's current drawable.
    val newStart = if (startId != null) context.getDrawableCompat(startId)
    else compoundDrawableStart
    val newTop = if (topId != null) context.getDrawableCompat(topId)
    else compoundDrawableTop
    val newEnd = if (endId != null) context.getDrawableCompat(endId)
    else compoundDrawableEnd
    val newBottom = if (bottomId != null) context.getDrawableCompat(bottomId)
    else compoundDrawableBottom
    setCompoundDrawablesRelativeWithIntrinsicBounds(newStart, newTop, newEnd, newBottom)
}

/**
 * ID 0 sets empty text. With hideIfEmpty false, this returns true and leaves visibility untouched;
 * otherwise it returns showHideIfEmpty's result.
 */
fun TextView.setTextResource(@StringRes resId: Int, hideIfEmpty: Boolean): Boolean {
    setText(if (resId != 0) resources.getString(resId) else "")
    return !hideIfEmpty || showHideIfEmpty()
}
