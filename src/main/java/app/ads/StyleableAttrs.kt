package app.ads

import nz.co.obretor.news.R

/**
 * The styleable attribute sets the app's custom views read, in the index order the views expect.
 */
object StyleableAttrs {
    /** 0: content view id, 1: initial load animation. */
    val LceView: IntArray get() = R.styleable.LceView

    /** 0: message, 1: title, 2: primary action, 3: secondary action. */
    val ErrorPage: IntArray get() = R.styleable.ErrorPage

    /** 0: whether the player shows a live stream. */
    val Player: IntArray get() = R.styleable.Player

    /**
     * 0: logo, 1: extra button description, 2: extra button icon, 3: right button description,
     * 4: right button icon, 5: title, 6: home (up button) mode.
     */
    val CustomToolbar: IntArray get() = R.styleable.CustomToolbar
}
