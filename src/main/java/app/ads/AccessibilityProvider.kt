/*
 * Exposes whether touch exploration is on as an observable stream: the constructor seeds a
 * BehaviorSubject with the system's current setting and registers a listener that pushes each
 * later change into that same subject.
 */
package app.ads

import android.content.Context
import android.view.accessibility.AccessibilityManager

import androidx.core.view.accessibility.AccessibilityManagerCompat

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

open class AccessibilityProvider(context: Context) {
    private val touchExplorationState: BehaviorSubject<Boolean>

    init {
        val am: AccessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        touchExplorationState = BehaviorSubject.createDefault(am.isTouchExplorationEnabled)
        AccessibilityManagerCompat.addTouchExplorationStateChangeListener(am) {
            onTouchExplorationChanged(touchExplorationState, it)
        }
    }

    private fun onTouchExplorationChanged(touchExplorationState: BehaviorSubject<Boolean>, enabled: Boolean) {
        touchExplorationState.onNext(enabled)
    }

    /**
     * Because this is a BehaviorSubject, a new subscriber first gets the latest stored value and
     * then each later change.
     */
    open fun observeTouchExplorationEnabled(): Observable<Boolean> = touchExplorationState
}
