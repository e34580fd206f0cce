/*
 * Lets a fragment report whether any of its visible child fragments, checked newest first, itself
 * reports a visible aware child, and tracks a first-creation flag.
 */
package app.fragment

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class ChildVisibilityFragment : Fragment, ChildVisibilityAware {

  private var firstCreate: Boolean? = null

  constructor() : super()

  constructor(@LayoutRes layoutId: Int) : super(layoutId)

  override fun hasVisibleChildAware(): Boolean =
    childFragmentManager.fragments.reversed().forEach { fragment ->
      if(fragment.isVisible && (fragment as? ChildVisibilityAware)?.hasVisibleChildAware() == true) {
        return true
      }
    }.let { false }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // True only on a fresh creation with no saved state; onPause then sets it false for good.
    firstCreate = savedInstanceState == null && firstCreate == null
  }

  override fun onPause() {
    super.onPause()
    firstCreate = false
  }
}
