/*
 * Shows a full-screen alert dialog built from AlertDialogArgs: a heading, a message with clickable
 * links, and two buttons. Every button press, link click and dismissal is reported to the optional
 * DialogListener callbacks, together with args.tag and args.extra. When the view is created, the
 * container slides up from below while a translucent background fades in. dismiss plays the
 * reverse animation and only then closes the dialog. Callers create instances through the
 * companion factories, which put the args into the fragment's arguments bundle.
 */
package nz.co.obretor.news.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import app.dialog.AlertDialogArgs
import app.ui.dialog.DialogListener
import extensions.autoLinkSensibly
import extensions.getScreenLocation
import ui.view.setDefaultDebounceClickListener as onClick
import ui.view.setTextResource
import app.fragment.CallbacksDialogFragment
import app.links.TextLinkSupport as LinkMovement
import nz.co.obretor.news.R
import app.ui.util.linkifyHtml as withClickableLinks

class AlertDialogFragment : CallbacksDialogFragment<DialogListener>(R.layout.dialog_alert) {

    /**
     * Set in onViewCreated and cleared in onDestroyView; createAnimator skips all animation while
     * it is null.
     */
    private var container: ViewGroup? = null

    override fun getCallbacksClass(): Class<DialogListener> = DialogListener::class.java
    override fun getThemeResId() = R.style.AppTheme_FullscreenDialog

    private val navArgs by navArgs<AlertDialogArgs>()

    val args
        get() = navArgs

    /**
     * With no view, this dismisses at once. Otherwise the real dismiss waits until the closing
     * animation ends or is cancelled.
     */
    override fun dismiss() {
        val animator = view?.let { createAnimator(it, false) }
        if (animator == null) {
            super.dismiss()
            return
        }

        // A cancelled animator also reports its end, so both listeners can fire; this shared flag
        // makes super.dismiss run only once.
        var dismissed = false
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(p0: Animator) {
                if (!dismissed) {
                    dismissed = true
                    super@AlertDialogFragment.dismiss()
                }
            }

            override fun onAnimationCancel(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
        })

        // Dismiss also when the animation is cancelled.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(p0: Animator) {
                if (!dismissed) {
                    dismissed = true
                    super@AlertDialogFragment.dismiss()
                }
            }

            override fun onAnimationEnd(p0: Animator) {}
            override fun onAnimationRepeat(p0: Animator) {}
            override fun onAnimationStart(p0: Animator) {}
        })
        animator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        container = null
    }

    /**
     * Reports the dismissal before the base class handles it, whether the dialog closed through a
     * button, a link, cancellation or dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        callbacks?.onDialogDismissed(args.tag, args.extra)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isCancelable = args.cancellable

        container = view.findViewById(R.id.dialog_container)
        container?.isClickable = true

        view.findViewById<AppCompatTextView>(R.id.dialog_heading)?.apply {
            text = args.heading
            autoLinkSensibly()
        }

        view.findViewById<AppCompatTextView>(R.id.dialog_message)?.apply {
            // Each link click reports the tag, the url and the extra; the dialog closes only when
            // args.dismissOnUrlClick is set.
            text =
                args.message.withClickableLinks { url ->
                    callbacks?.onLinkClicked(args.tag, url, args.extra)
                    if (args.dismissOnUrlClick) {
                        dismiss()
                    }
                }
            movementMethod = LinkMovement.get()
            autoLinkSensibly()
        }

        view.findViewById<AppCompatButton>(R.id.dialog_primary)?.apply {
            bindButton(this, args.primaryResId, DialogInterface.BUTTON_POSITIVE)
        }

        view.findViewById<AppCompatButton>(R.id.dialog_secondary)?.apply {
            bindButton(this, args.secondaryResId, DialogInterface.BUTTON_NEGATIVE)
        }

        // The background starts fully transparent so the opening alpha animation can fade it from
        // 0 to 255.
        view.rootView.background = ColorDrawable(ContextCompat.getColor(view.context, R.color.brandWhite_50))
            .apply { alpha = 0 }

        createAnimator(view, true).start()
    }

    /**
     * Returns an empty set when there is no container. Otherwise the alpha of the root background
     * and the container's translationY are animated together, in opposite directions for opening
     * and closing, over the platform's short animation time.
     */
    fun createAnimator(view: View, isOpening: Boolean): AnimatorSet {
        val animatorSet = AnimatorSet()
        val container = container
        if (container != null) {
            val background = view.rootView.background

            // If the container has not been measured yet (height 0), its on-screen y position is
            // used instead. For example, a height of 600 slides the container from 600 to 0 when
            // opening and from 0 to 600 when closing.
            val translationDistance = container.height.toFloat().let {
                if (it > 0) {
                    it
                } else {
                    container.getScreenLocation().y
                }
            }

            if (isOpening) {
                // The offset is applied before start so the first frame already shows the
                // container off its final place.
                container.translationY = translationDistance
            }

            val alphaAnimator = ValueAnimator.ofInt(
                if (isOpening) 0 else 255,
                if (isOpening) 255 else 0,
            ).apply {
                addUpdateListener { updateAlpha(background, it) }
            }
            val translateAnimator = ObjectAnimator.ofFloat(
                container,
                View.TRANSLATION_Y,
                if (isOpening) translationDistance else 0f,
                if (isOpening) 0f else translationDistance,
            )

            animatorSet.playTogether(alphaAnimator, translateAnimator)
            animatorSet.duration = view.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }
        return animatorSet
    }

    private fun updateAlpha(drawable: Drawable, animator: ValueAnimator) {
        // The cast holds because the animator was built with ValueAnimator.ofInt.
        drawable.alpha = animator.animatedValue as Int
    }

    /**
     * which is BUTTON_POSITIVE or BUTTON_NEGATIVE as passed from onViewCreated. A click reports it
     * and then runs the animated dismiss.
     */
    fun bindButton(button: Button, @StringRes labelRes: Int, which: Int) {
        button.setTextResource(labelRes, true)
        button.onClick {
            callbacks?.onDialogButton(args.tag, which, args.extra)
            dismiss()
        }
    }

    companion object {

        fun newInstance(args: AlertDialogArgs): AlertDialogFragment {
            return AlertDialogFragment().apply {
                // navArgs reads these arguments back when the fragment is shown.
                arguments = args.toBundle()
            }
        }

        /**
         * T must be both a Fragment and a DialogListener. requestCode defaults to 0.
         */
        fun <T> newInstanceWithTarget(args: AlertDialogArgs, target: T, requestCode: Int = 0): AlertDialogFragment
            where T : Fragment,
                  T : DialogListener {

            return newInstance(args).apply {
                setTargetFragment(target, requestCode)
            }
        }
    }
}
