/*
 * Reports whether any visible fragment in the support manager, checked newest first, says it has a
 * visible aware child; a null fragment list counts as false.
 */
package app.fragment

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class FragmentVisibilityActivity : FragmentHostActivity {

  constructor() : super()

  constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

  override fun hasVisibleSupportChild(): Boolean =
    getSupportFragments()?.reversed()?.forEach { fragment ->
      if(fragment.isVisible && (fragment as? ChildVisibilityAware)?.hasVisibleChildAware() == true) {
        return true
      }
    }.let { false }

  open fun getSupportFragments(): List<Fragment>? =
    supportFragmentManager.fragments
}
