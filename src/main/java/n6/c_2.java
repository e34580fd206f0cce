/*
 * Declares the shared dispatcher g, built from l_2's core size, max size, keep-alive and name,
 * which refuses to be closed.
 */
package n6;

import g6.h0_2;
import l6.n_2;

public final class c_2 extends f {
    public static final c_2 g = new c_2();

    public c_2() {
        super(l_2.c, l_2.d, l_2.e, l_2.a);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public h0_2 limitedParallelism(int parallelism) {
        n_2.a(parallelism);
        // Any request at or above the core pool size returns this instance; smaller values go to
        // the superclass.
        if (parallelism >= l_2.c) {
            return this;
        }
        return super.limitedParallelism(parallelism);
    }

    @Override
    public String toString() {
        return "Dispatchers.Default";
    }
}
