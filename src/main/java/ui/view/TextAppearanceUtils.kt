/*
 * Copies text appearance attributes from a style or attribute set onto a Paint, reading them all
 * through one TypedArray that is recycled at the end. Each attribute overwrites the paint only
 * when present; otherwise the paint keeps its current value, so a style can be layered over an
 * already configured paint. The font is resolved through getFontCompat using the textStyle and
 * textFontWeight attributes.
 */
package ui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import res.ViewStyleables

fun Paint.applyStyle(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    underlineText: Boolean? = null,
) {
    val array = context.obtainStyledAttributes(
        attrs,
        ViewStyleables.TextAppearanceHelper,
        defStyleAttr,
        defStyleRes,
    )

    // textStyle defaults to NORMAL; a textFontWeight of -1 means no weight, so loadFont applies
    // the style flags alone.
    val typeface = array.getFontCompat(
        context,
        ViewStyleables.TextAppearanceHelper_android_fontFamily,
        array.getInt(ViewStyleables.TextAppearanceHelper_android_textStyle, Typeface.NORMAL),
        array.getInteger(ViewStyleables.TextAppearanceHelper_android_textFontWeight, -1),
    )
    this.typeface = typeface ?: this.typeface

    // -1 marks a missing textSize; a stored 0 is still applied because only negative values fall
    // back.
    textSize = array.getDimension(
        ViewStyleables.TextAppearanceHelper_android_textSize,
        -1f,
    ).takeIf { it >= 0 } ?: this.textSize
    // Precedence: the style's underlineText, then the underlineText argument, then the paint's
    // current flag.
    isUnderlineText = array.getBoolean(
        ViewStyleables.TextAppearanceHelper_underlineText,
        underlineText ?: isUnderlineText,
    )
    isSubpixelText = array.getBoolean(
        ViewStyleables.TextAppearanceHelper_subPixelText,
        isSubpixelText,
    )

    val textColors = array.getColorStateList(
        ViewStyleables.TextAppearanceHelper_android_textColor,
    )
    if (textColors != null) {
        // A TextPaint picks the color for its drawableState, with 0 if the list has no match; a
        // plain Paint takes the list's default color.
        if (this is TextPaint) {
            color = textColors.getColorForState(drawableState, 0)
        } else {
            color = textColors.defaultColor
        }
    }

    // -1 is the missing marker, so a shadow layer is set only when a shadow color is given, with
    // offsets and radius defaulting to 0.
    array.getColor(ViewStyleables.TextAppearanceHelper_android_shadowColor, -1)
        .takeUnless { it == -1 }?.let { textShadowColor ->
            val textShadowDx = array.getFloat(
                ViewStyleables.TextAppearanceHelper_android_shadowDx,
                0f,
            )
            val textShadowDy = array.getFloat(
                ViewStyleables.TextAppearanceHelper_android_shadowDy,
                0f,
            )
            val textShadowRadius = array.getFloat(
                ViewStyleables.TextAppearanceHelper_android_shadowRadius,
                0f,
            )
            setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor)
        }

    // Recycling must come last; the array cannot be read after this.
    array.recycle()
}
