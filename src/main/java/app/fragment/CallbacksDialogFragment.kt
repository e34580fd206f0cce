/*
 * Resolves a callbacks object for a dialog when it attaches, keeping the first match. It asks, in
 * order, the target fragment, the parent fragment, the parent manager's primary navigation
 * fragment and finally the activity.
 */
package app.fragment

import android.app.Activity
import android.content.Context
import ui.view.CallbackFinder

abstract class CallbacksDialogFragment<T>(layoutId: Int = 0) : BaseLayoutDialogFragment(layoutId) {

  var callbacks: T? = null
    private set

  override fun onAttach(context: Context) {
    super.onAttach(context)

    val callbacksClass = getCallbacksClass()

    var cb = CallbackFinder.find(targetFragment, callbacksClass)
    callbacks = cb

    if(cb == null) {
      cb = CallbackFinder.find(parentFragment, callbacksClass)
      callbacks = cb
    }

    if(cb == null) {
      cb = CallbackFinder.find(parentFragmentManager.primaryNavigationFragment, callbacksClass)
      callbacks = cb
    }

    if(cb == null) {
      cb = CallbackFinder.find(activity ?: context as Activity, callbacksClass)
      callbacks = cb
    }

    // Attaching fails when no candidate implements the class; callbacks is cleared again on
    // detach.
    if(cb == null) {
      throw IllegalArgumentException("Nothing implements ${getCallbacksClass()}")
    }
  }

  override fun onDetach() {
    super.onDetach()
    callbacks = null
  }

  protected abstract fun getCallbacksClass(): Class<T>
}
