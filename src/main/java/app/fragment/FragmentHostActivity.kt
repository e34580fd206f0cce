package app.fragment

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity that hosts the app's fragments: the toolbar's up button goes to [navigateUp] first.
 */
abstract class FragmentHostActivity : AppCompatActivity {

  constructor() : super()

  /**
   * The base class inflates contentLayoutId and sets it as the content view.
   */
  constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

  /** True when a visible child fragment shows content of its own. */
  open fun hasVisibleSupportChild(): Boolean = false

  /** Handles an up navigation; false leaves it to the default handling. */
  open fun navigateUp(): Boolean = false

  /**
   * Short-circuits: when navigateUp returns true, the default up handling never runs.
   */
  override fun onSupportNavigateUp(): Boolean = navigateUp() || super.onSupportNavigateUp()
}
