/*
 * Runs dispatched work on one n6.a_2 scheduler built from the pool sizes, keep-alive nanoseconds
 * and name passed to the constructor. dispatch and dispatchYield ignore the context and differ
 * only in the yield flag; g0 also passes a caller-chosen task context.
 */
package n6;

import g6.j1_2;

public class f extends j1_2 {
    public final int b;
    public final int c;
    public final long d;
    public final String e;
    public n6.a_2 f;

    public f(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        this.b = corePoolSize;
        this.c = maxPoolSize;
        this.d = idleWorkerKeepAliveNs;
        this.e = schedulerName;
        // Must follow the four assignments, because f0 reads them.
        this.f = f0();
    }

    public final n6.a_2 f0() {
        return new n6.a_2(this.b, this.c, this.d, this.e);
    }

    // The int argument is the mask of the arguments left to their defaults.
    @Override
    public void dispatch(m5.g_2 context, Runnable runnable) {
        n6.a_2.j(this.f, runnable, null, false, 6, null);
    }

    @Override
    public void dispatchYield(m5.g_2 context, Runnable runnable) {
        n6.a_2.j(this.f, runnable, null, true, 2, null);
    }

    public final void g0(Runnable runnable, i_2 taskContext, boolean isYield) {
        this.f.g(runnable, taskContext, isYield);
    }
}
