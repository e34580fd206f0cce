/*
 * Adapts lambdas to Animator.AnimatorListener: each of the four callbacks forwards the animator to
 * its matching lambda, and any lambda not supplied defaults to doing nothing.
 */
package app.animation

import android.animation.Animator

class CallbackAnimatorListener(
    private val start: Animator.() -> Unit = {},
    private val end: Animator.() -> Unit = {},
    private val cancel: Animator.() -> Unit = {},
    private val repeat: Animator.() -> Unit = {}
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
        cancel.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        end.invoke(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
        repeat.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        start.invoke(animation)
    }
}
