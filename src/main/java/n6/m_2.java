/*
 * Forwards every runnable to the shared c_2.g with the l_2.h task context, so it runs on c_2.g's
 * scheduler.
 */
package n6;

import g6.h0_2;
import l6.n_2;

public final class m_2 extends h0_2 {
    public static final m_2 a = new m_2();

    @Override
    public void dispatch(m5.g_2 context, Runnable runnable) {
        c_2.g.g0(runnable, l_2.h, false);
    }

    @Override
    public void dispatchYield(m5.g_2 context, Runnable runnable) {
        c_2.g.g0(runnable, l_2.h, true);
    }

    @Override
    public h0_2 limitedParallelism(int parallelism) {
        n_2.a(parallelism);
        // Checks against l_2.d, which c_2 passes as its max pool size, not the core size c_2
        // itself uses.
        if (parallelism >= l_2.d) {
            return this;
        }
        return super.limitedParallelism(parallelism);
    }
}
