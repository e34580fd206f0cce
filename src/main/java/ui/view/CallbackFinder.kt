package ui.view

/**
 * Looks up a callbacks implementation on a candidate host (fragment or activity).
 */
object CallbackFinder {

    /** [candidate] as [callbacksClass] when it implements it; null otherwise or when null. */
    fun <T> find(candidate: Any?, callbacksClass: Class<T>): T? =
        if (callbacksClass.isInstance(candidate)) callbacksClass.cast(candidate) else null
}
