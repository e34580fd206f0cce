/*
 * Supplies the calling thread's ThreadLocalRandom each time newRandom is called.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
  override fun newRandom(): Random =
    ThreadLocalRandom.current()
}
