/*
 * Gives dialog fragments a layout-driven base. A non-zero layout id is inflated as the content,
 * and a non-zero theme id switches the dialog into fullscreen mode. In fullscreen mode, onCreate
 * applies a frameless style with that theme and onCreateDialog stretches the window to match the
 * screen. onCreateView then wraps the layout in a FrameLayout whose taps dismiss the dialog if it
 * is cancelable.
 */
package app.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import ui.view.setDefaultDebounceClickListener

abstract class BaseLayoutDialogFragment : DialogFragment {

  @LayoutRes
  private val layoutResId: Int

  val isFullscreen: Boolean
    get() = getThemeResId() != 0

  constructor(@LayoutRes layoutId: Int = 0) {
    layoutResId = layoutId
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if(isFullscreen) {
      setStyle(STYLE_NO_FRAME, getThemeResId())
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    if(isFullscreen) {
      // Set the dialog layout to match parent
      dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // A zero layout id returns no view, which leaves the dialog to supply its own content.
    if(layoutResId == 0) return null
    return if(isFullscreen) {
      FrameLayout(requireContext()).also { frameLayout ->
        inflater.inflate(layoutResId, frameLayout, true)
        // Set a debounce click listener on the frame layout which dismisses if cancelable
        frameLayout.setDefaultDebounceClickListener {
          if(isCancelable) {
            dismiss()
          }
        }
      }
    } else {
      inflater.inflate(layoutResId, container, false)
    }
  }

  /**
   * Subclasses can override this; otherwise the themeResId field decides, and 0 means the dialog
   * is not fullscreen.
   */
  open fun getThemeResId(): Int = themeResId

  @JvmField
  var themeResId: Int = 0
}
