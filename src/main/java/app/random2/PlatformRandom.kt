/*
 * Exposes, as the RandomSource's Random, whatever RandomHolder returns on each read.
 */
package app.random2

import java.util.Random

class PlatformRandom : RandomSource() {
    private val randomHolder = RandomHolder()
    override val random: Random
        get() = randomHolder.get()
}
