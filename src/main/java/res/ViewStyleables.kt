package res

import nz.co.obretor.news.R

/**
 * The styleable attribute sets that ui.view reads from a style, in the index order of rows.xml.
 */
object ViewStyleables {
    /**
     * The View set is backed by the RowView styleable. Every View_ index is a position in this
     * array and is valid only against it.
     */
    val View: IntArray get() = R.styleable.RowView
    val View_android_background get() = R.styleable.RowView_android_background
    val View_android_stateListAnimator get() = R.styleable.RowView_android_stateListAnimator
    val View_android_elevation get() = R.styleable.RowView_android_elevation
    val View_android_padding get() = R.styleable.RowView_android_padding
    val View_android_paddingStart get() = R.styleable.RowView_android_paddingStart
    val View_android_paddingLeft get() = R.styleable.RowView_android_paddingLeft
    val View_android_paddingTop get() = R.styleable.RowView_android_paddingTop
    val View_android_paddingEnd get() = R.styleable.RowView_android_paddingEnd
    val View_android_paddingRight get() = R.styleable.RowView_android_paddingRight
    val View_android_paddingBottom get() = R.styleable.RowView_android_paddingBottom
    val View_android_minHeight get() = R.styleable.RowView_android_minHeight
    val View_android_minWidth get() = R.styleable.RowView_android_minWidth
    val View_android_gravity get() = R.styleable.RowView_android_gravity
    val View_android_textAllCaps get() = R.styleable.RowView_android_textAllCaps

    /**
     * TextAppearanceHelper_ indices are valid only against this array, not against the View set.
     */
    val TextAppearanceHelper: IntArray get() = R.styleable.TextAppearanceHelper
    val TextAppearanceHelper_android_textColor get() = R.styleable.TextAppearanceHelper_android_textColor
    val TextAppearanceHelper_android_lineSpacingExtra get() = R.styleable.TextAppearanceHelper_android_lineSpacingExtra
    val TextAppearanceHelper_android_lineSpacingMultiplier get() = R.styleable.TextAppearanceHelper_android_lineSpacingMultiplier
    val TextAppearanceHelper_android_letterSpacing get() = R.styleable.TextAppearanceHelper_android_letterSpacing
    val TextAppearanceHelper_android_fontFamily get() = R.styleable.TextAppearanceHelper_android_fontFamily
    val TextAppearanceHelper_android_textStyle get() = R.styleable.TextAppearanceHelper_android_textStyle
    val TextAppearanceHelper_android_textFontWeight get() = R.styleable.TextAppearanceHelper_android_textFontWeight
    val TextAppearanceHelper_android_textSize get() = R.styleable.TextAppearanceHelper_android_textSize
    val TextAppearanceHelper_android_shadowColor get() = R.styleable.TextAppearanceHelper_android_shadowColor
    val TextAppearanceHelper_android_shadowDx get() = R.styleable.TextAppearanceHelper_android_shadowDx
    val TextAppearanceHelper_android_shadowDy get() = R.styleable.TextAppearanceHelper_android_shadowDy
    val TextAppearanceHelper_android_shadowRadius get() = R.styleable.TextAppearanceHelper_android_shadowRadius
    /**
     * underlineText and subPixelText are app attributes; every other entry here is an android:
     * attribute.
     */
    val TextAppearanceHelper_underlineText get() = R.styleable.TextAppearanceHelper_underlineText
    val TextAppearanceHelper_subPixelText get() = R.styleable.TextAppearanceHelper_subPixelText
}
