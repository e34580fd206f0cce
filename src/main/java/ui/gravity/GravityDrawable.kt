/*
 * Wraps another drawable and draws it shifted toward an edge chosen by Gravity bits, inset by a
 * margin, while passing most other Drawable calls straight through to it. On each draw,
 * updateOffsets recomputes the x and y shift only when the canvas size differs from the last one
 * seen, and the shift is cached in the offset fields. Every draw then translates the canvas by
 * that cached shift. At construction the wrapped drawable's callback is redirected, so its
 * invalidation and scheduling requests reach this drawable's own host.
 */
package ui.gravity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Gravity

/**
 * gravity is read through the vertical and horizontal gravity masks. gravityMargin is in canvas
 * pixels and moves the content away from the chosen edge, or down and right on a centered axis.
 */
class GravityDrawable(private val wrappedDrawable: Drawable,
    private var gravity: Int,
    private var gravityMargin: Int) : Drawable() {
  /**
   * Canvas size seen by the last offset computation. Because it starts at zero, the first draw on
   * any non-empty canvas triggers updateOffsets.
   */
  private var lastWidth: Int = 0
  private var lastHeight: Int = 0
  private var offsetX = 0f
  private var offsetY = 0f

  init {
    // The relays name this wrapper, not the wrapped drawable, as the source, so a host view that
    // only knows this drawable accepts the request and redraws when the wrapped content changes or
    // animates.
    wrappedDrawable.callback = object: Callback {
      override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this@GravityDrawable)
      }

      override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        callback?.scheduleDrawable(this@GravityDrawable, what, time)
      }

      override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this@GravityDrawable, what)
      }

    }
    // Starts this drawable with the wrapped drawable's current bounds; the assignment runs through
    // the setBounds override below, so both end up with the same rectangle.
    bounds = wrappedDrawable.bounds
  }

  /**
   * Offsets are measured from a centered placement: half the canvas size minus half the intrinsic
   * size is how far the content moves to reach an edge. Example: canvas height 100, intrinsic
   * height 20, margin 4 gives -(50 - 10) + 4 = -36 for TOP and 50 - 10 - 4 = 36 for BOTTOM.
   */
  private fun updateOffsets() {
    val vGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
    val hGravity = gravity and Gravity.HORIZONTAL_GRAVITY_MASK

    val halfHeight = lastHeight / 2f
    val halfWidth = lastWidth / 2f
    val wrappedHalfHeight = wrappedDrawable.intrinsicHeight / 2f
    val wrappedHalfWidth = wrappedDrawable.intrinsicWidth / 2f

    // A gravity with no vertical bits falls to else and leaves the content unshifted vertically;
    // CENTER_VERTICAL shifts down by the margin alone.
    offsetY = when(vGravity) {
      Gravity.TOP -> {
        -(halfHeight - wrappedHalfHeight) + gravityMargin
      }
      Gravity.CENTER_VERTICAL -> {
        gravityMargin.toFloat()
      }
      Gravity.BOTTOM -> {
        halfHeight - wrappedHalfHeight - gravityMargin
      }
      else -> {
        0f
      }
    }

    // Only the absolute LEFT and RIGHT values are matched after masking; no horizontal bits means
    // no horizontal shift.
    offsetX = when(hGravity) {
      Gravity.RIGHT -> {
        halfWidth - wrappedHalfWidth - gravityMargin
      }
      Gravity.CENTER_HORIZONTAL -> {
        gravityMargin.toFloat()
      }
      Gravity.LEFT -> {
        -(halfWidth - wrappedHalfWidth) + gravityMargin
      }
      else -> {
        0f
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun applyTheme(t: Resources.Theme) {
    wrappedDrawable.applyTheme(t)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun canApplyTheme(): Boolean {
    return wrappedDrawable.canApplyTheme()
  }

  override fun clearColorFilter() {
    wrappedDrawable.clearColorFilter()
  }

  /**
   * Reads the canvas size instead of getBounds, which is why the lint check is suppressed. Offsets
   * are recalculated only when that size changes, so a change to the wrapped drawable's intrinsic
   * size is not picked up until the canvas size also changes.
   */
  @SuppressLint("CanvasSize")
  override fun draw(canvas: Canvas) {
    // save and restore keep the translation from leaking into whatever the caller draws after this
    // drawable.
    canvas.save()
    if (canvas.height != lastHeight || canvas.width != lastWidth) {
      lastHeight = canvas.height
      lastWidth = canvas.width

      updateOffsets()
    }
    canvas.translate(offsetX, offsetY)
    wrappedDrawable.draw(canvas)
    canvas.restore()
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  override fun getAlpha(): Int {
    return wrappedDrawable.alpha
  }

  override fun getChangingConfigurations(): Int {
    return wrappedDrawable.changingConfigurations
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun getColorFilter(): ColorFilter? {
    return wrappedDrawable.colorFilter
  }

  override fun getCurrent(): Drawable = wrappedDrawable.current

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun getDirtyBounds(): Rect = wrappedDrawable.dirtyBounds

  @TargetApi(Build.VERSION_CODES.M)
  override fun getHotspotBounds(outRect: Rect) {
    wrappedDrawable.getHotspotBounds(outRect)
  }

  /**
   * Size queries report the wrapped drawable, so a host that sizes itself to the intrinsic size
   * gets the content's own size.
   */
  override fun getIntrinsicHeight(): Int = wrappedDrawable.intrinsicHeight

  override fun getIntrinsicWidth(): Int = wrappedDrawable.intrinsicWidth

  @TargetApi(Build.VERSION_CODES.M)
  override fun getLayoutDirection(): Int = wrappedDrawable.layoutDirection

  override fun getOpacity(): Int = wrappedDrawable.opacity

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun getOutline(outline: Outline) {
    wrappedDrawable.getOutline(outline)
  }

  override fun getPadding(padding: Rect) = wrappedDrawable.getPadding(padding)

  override fun getState(): IntArray = wrappedDrawable.state

  override fun getTransparentRegion(): Region? = wrappedDrawable.transparentRegion

  @TargetApi(Build.VERSION_CODES.KITKAT)
  override fun isAutoMirrored(): Boolean = wrappedDrawable.isAutoMirrored

  @TargetApi(Build.VERSION_CODES.M)
  override fun isFilterBitmap(): Boolean = wrappedDrawable.isFilterBitmap

  override fun isStateful(): Boolean = wrappedDrawable.isStateful

  override fun jumpToCurrentState() {
    wrappedDrawable.jumpToCurrentState()
  }

  @TargetApi(Build.VERSION_CODES.M)
  override fun onLayoutDirectionChanged(layoutDirection: Int): Boolean {
    return wrappedDrawable.onLayoutDirectionChanged(layoutDirection)
  }

  override fun setAlpha(alpha: Int) {
    wrappedDrawable.alpha = alpha
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  override fun setAutoMirrored(mirrored: Boolean) {
    wrappedDrawable.isAutoMirrored = mirrored
  }

  /**
   * Both setBounds overloads update this drawable and the wrapped one, keeping their rectangles
   * equal. The content is positioned by canvas translation alone, not by bounds.
   */
  override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
    super.setBounds(left, top, right, bottom)
    wrappedDrawable.setBounds(left, top, right, bottom)
  }

  override fun setChangingConfigurations(configs: Int) {
    wrappedDrawable.changingConfigurations = configs
  }

  override fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
    wrappedDrawable.setColorFilter(color, mode)
  }

  override fun setFilterBitmap(filter: Boolean) {
    wrappedDrawable.isFilterBitmap = filter
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun setHotspot(x: Float, y: Float) {
    wrappedDrawable.setHotspot(x, y)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun setHotspotBounds(left: Int, top: Int, right: Int, bottom: Int) {
    wrappedDrawable.setHotspotBounds(left, top, right, bottom)
  }

  /**
   * State, visibility and tint changes go only to the wrapped drawable, and its return values are
   * handed back to tell the caller whether a redraw is needed.
   */
  override fun setState(stateSet: IntArray): Boolean {
    return wrappedDrawable.setState(stateSet)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun setTint(tintColor: Int) {
    wrappedDrawable.setTint(tintColor)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun setTintList(tint: ColorStateList?) {
    wrappedDrawable.setTintList(tint)
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun setTintMode(tintMode: PorterDuff.Mode?) {
    wrappedDrawable.setTintMode(tintMode)
  }

  override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
    return wrappedDrawable.setVisible(visible, restart)
  }

  override fun setColorFilter(cf: ColorFilter?) {
    wrappedDrawable.colorFilter = cf
  }

  override fun setBounds(bounds: Rect) {
    super.setBounds(bounds)
    wrappedDrawable.bounds = bounds
  }
}
