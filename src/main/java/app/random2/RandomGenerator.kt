/*
 * Abstract integer generator whose companion object is itself a generator, forwarding every call
 * to one default implementation from DefaultRandoms.
 */
package app.random2

import app.exceptions.DefaultRandoms
import java.io.Serializable

abstract class RandomGenerator {

    companion object Default : RandomGenerator(), Serializable {
        /**
         * Resolved once, when the companion object initializes, and shared by all later calls.
         */
        private val defaultImplementation = DefaultRandoms.implementations.defaultRandom()

        override fun nextInt(): Int {
            return defaultImplementation.nextInt()
        }

        override fun nextIntUntil(until: Int): Int {
            return defaultImplementation.nextIntUntil(until)
        }
    }

    abstract fun nextInt(): Int
    abstract fun nextIntUntil(until: Int): Int
}
