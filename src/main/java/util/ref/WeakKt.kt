package util.ref

import java.lang.ref.WeakReference

/**
 * Wraps [referent] in a [WeakReference].
 */
fun <T> wrapWeak(referent: T): WeakReference<T> = WeakReference(referent)
