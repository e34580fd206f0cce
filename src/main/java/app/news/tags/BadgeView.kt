/*
 * Renders a news badge as a title with an optional solid or border background, a left icon and a
 * looping pulse animation. setBadgeData picks colours for the current light or dark mode and
 * settles the style. It then shows or hides each background and either loads a remote or drawable
 * icon or starts the pulse. A bind counter lets late image callbacks from an earlier bind be
 * ignored, and clearAnimation stops the pulse and the coroutine scope.
 */
package app.news.tags

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import app.ads.ImageLoader
import app.ui.bindings.BadgeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.Badge
import nz.co.obretor.news.data.model.content.BadgeStyle
import ui.view.setMargins
import ui.view.setPaddings

class BadgeView : FrameLayout {

  private var pulseAnimator: AnimatorSet? = null
  /**
   * Set true before any deliberate cancel so the end listener does not restart the pulse loop.
   */
  private var pulseStopped: Boolean = false
  private val scope = CoroutineScope(Dispatchers.Main)

  private var binding: BadgeBinding? = null
  /**
   * Increased on every setBadgeData call; async icon results apply only if it still matches the
   * value captured for their call.
   */
  private var bindToken: Int = 0

  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
    binding = BadgeBinding.inflate(LayoutInflater.from(context), this, true)
  }

  override fun clearAnimation() {
    super.clearAnimation()

    // The flag is set first so the cancel's end event cannot start the pulse again; errors while
    // stopping are ignored.
    pulseStopped = true
    scope.cancel()

    try {
      pulseAnimator?.cancel()
      binding?.badgeLeftIconAnimation?.clearAnimation()
    } catch (ex: Exception) {
    }
  }

  fun setBadgeData(badge: Badge, imageProvider: ImageLoader): BadgeStyle {
    val token = ++bindToken
    binding?.badgeTitle?.text = badge.text

    val config = resources.configuration
    val isDark = config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    // Pulsing badges always use a fixed red text; other styles take the mode's configured text
    // colour, which may be null.
    val textColour = when {
      badge.badgeStyle == BadgeStyle.PULSING -> "#D01818"
      isDark -> badge.darkTextColour
      else -> badge.lightTextColour
    }

    val backgroundColour = if(isDark) {
      badge.darkBadgeColour
    } else {
      badge.lightBadgeColour
    }

    // A missing style or a blank background colour for the current mode falls back to TEXT, e.g.
    // SOLID with a blank dark colour in night mode renders as plain text.
    val badgeStyle = if(badge.badgeStyle == null || backgroundColour.isNullOrBlank()) {
      BadgeStyle.TEXT
    } else {
      badge.badgeStyle!!
    }

    // Each style hides the background it does not use; tintImage shows the used one only if its
    // colour parses. TEXT drops the vertical margins the other styles add.
    when (badgeStyle) {
      BadgeStyle.TEXT -> {
        binding?.badgeTitle?.setMargins(topMargin = 0, bottomMargin = 0)
        binding?.badgeBorderBackground?.visibility = View.GONE
        binding?.badgeSolidBackground?.visibility = View.GONE
      }
      BadgeStyle.SOLID -> {
        setVerticalMargins()
        binding?.badgeBorderBackground?.visibility = View.GONE
        binding?.badgeSolidBackground?.let { it.tintImage(backgroundColour) }
      }
      BadgeStyle.BORDER -> {
        setVerticalMargins()
        binding?.badgeSolidBackground?.visibility = View.GONE
        binding?.badgeBorderBackground?.let { it.tintImage(backgroundColour) }
      }
      BadgeStyle.PULSING -> {
        setVerticalMargins()
        binding?.badgeBorderBackground?.visibility = View.GONE
        binding?.badgeSolidBackground?.visibility = View.GONE
      }
    }

    // An unparsable or null text colour is ignored and the title keeps its previous colour.
    try {
      val textTint = Color.parseColor(textColour)
      binding?.badgeTitle?.setTextColor(textTint)
    } catch(ex: Exception) {}

    var shouldShowIcon = false
    if(badgeStyle == BadgeStyle.PULSING) {
      // Any failure loading the pulse dimensions or dot hides the icon and leaves shouldShowIcon
      // false, which later stops the animation.
      try {
        val padding = resources.getDimensionPixelSize(R.dimen.badge_pulsing_padding)
        binding?.badgeLeftIcon?.setMargins(start = resources.getDimensionPixelSize(R.dimen.padding_4))
        binding?.badgeLeftIcon?.setPaddings(padding)
        binding?.badgeLeftIcon?.setImageResource(R.drawable.ic_pulse_dot)
        binding?.badgeTitle?.setMargins(start = resources.getDimensionPixelSize(R.dimen.padding_4))

        binding?.badgeLeftIcon?.visibility = View.VISIBLE
        shouldShowIcon = true
      } catch (ex: Exception) {
        binding?.badgeLeftIcon?.visibility = View.GONE
        shouldShowIcon = false
      }

      binding?.badgeLeftIconAnimation?.apply {
        // Cancel any running pulse before starting a new one
        pulseStopped = true
        pulseAnimator?.cancel()
        scope.cancel()

        // The new set targets the animation view, and its end listener restarts it until
        // pulseStopped is set, so the pulse loops indefinitely.
        pulseAnimator = AnimatorInflater.loadAnimator(context, R.animator.badge_pulse) as AnimatorSet
        pulseAnimator?.setTarget(this)

        pulseAnimator?.addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationStart(animation: Animator) {
            pulseStopped = false
          }

          override fun onAnimationCancel(animation: Animator) {
            pulseStopped = true
          }

          override fun onAnimationEnd(animation: Animator) {
            if(!pulseStopped) {
              pulseAnimator?.start()
            }
          }
        })

        // Cleared only after the old set was cancelled, so just the new set keeps looping.
        pulseStopped = false
        pulseAnimator?.start()
      }
    } else if(badgeStyle != BadgeStyle.TEXT && !badge.icon.isNullOrBlank() && !textColour.isNullOrBlank()) {
      binding?.badgeLeftIcon?.setPaddings(0)

      val iconText = badge.icon

      fun showBadgeColor() {
        binding?.badgeTitle?.setMargins(start = resources.getDimensionPixelSize(R.dimen.padding_4))
        binding?.badgeLeftIcon?.tintImage(textColour)
        binding?.badgeLeftIcon?.visibility = View.VISIBLE
      }

      // Values starting with http load remotely; the callbacks check the token so an older load
      // cannot overwrite a newer bind.
      if (iconText.startsWith("http")) {
        imageProvider.loadDrawable(iconText, placeholder = 0, fallback = 0, onSuccess = { _, drawable ->
          if (token == bindToken) {
            binding?.badgeLeftIcon?.setImageDrawable(drawable)
            showBadgeColor()
          }
        }, onFailure = {
          if (token == bindToken) {
            binding?.badgeLeftIcon?.visibility = View.GONE
          }
        })
      } else {
        // Local names get an ic_ prefix unless they already have one, so star looks up the
        // drawable ic_star.
        val looksLikeLocalDrawable = iconText.startsWith("ic_")
        val parsedText = if (looksLikeLocalDrawable) iconText else "ic_$iconText"
        try {
          val drawableId = resources.getIdentifier(parsedText.trim(), "drawable", context.packageName)
          binding?.badgeLeftIcon?.setImageResource(drawableId)
          showBadgeColor()
        } catch(ex: Exception) {
          binding?.badgeLeftIcon?.visibility = View.GONE
        }
      }
    } else {
      binding?.badgeLeftIcon?.visibility = View.GONE
    }

    // Every path without a pulse icon stops any pulse left from an earlier bind of this view.
    if(!shouldShowIcon) {
      pulseStopped = true
      pulseAnimator?.cancel()
      binding?.badgeLeftIconAnimation?.clearAnimation()
    }

    binding?.badgeLeftIconAnimation?.visibility = when {
      shouldShowIcon -> View.VISIBLE
      else -> View.GONE
    }

    // Returns the style actually applied, which may be TEXT even when the badge asked for another.
    return badgeStyle
  }

  private fun setVerticalMargins() {
    val margin = resources.getDimensionPixelSize(R.dimen.badgeVerticalMargin)
    binding?.badgeTitle?.setMargins(topMargin = margin, bottomMargin = margin)
  }

  /**
   * Tints with a colour string and shows the view, or hides it when the colour is null or
   * unparsable.
   */
  fun AppCompatImageView?.tintImage(color: String?) {
    if (this == null) return

    try {
      val tint = Color.parseColor(color)
      ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(tint))
      this.visibility = View.VISIBLE
    } catch(ex: Exception) {
      this.visibility = View.GONE
    }
  }
}
