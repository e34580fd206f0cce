/*
 * Attaches one throwable to another as suppressed through a Throwable method found by reflection,
 * and supplies a default strategy that subclasses may override. The lookup runs once, when the
 * nested object is first used, and every instance shares its result.
 */
package app.exceptions

import app.exceptions.strategy.DefaultSuppressionStrategy
import app.exceptions.strategy.SuppressionStrategy
import java.lang.reflect.Method

open class SuppressionHelper {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found no method, the safe call skips the invoke and nothing is attached.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createDefaultStrategy(): SuppressionStrategy {
        return DefaultSuppressionStrategy()
    }

    // Throwable's suppression methods, looked up by reflection; null when the runtime lacks them
    private object SuppressedMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
