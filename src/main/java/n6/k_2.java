/*
 * Wraps a plain Runnable as an h task, keeping its submission time and task context.
 */
package n6;

import g6.o0_2;

public final class k_2 extends h {
    public final Runnable c;

    public k_2(Runnable runnable, long submissionTime, i_2 taskContext) {
        super(submissionTime, taskContext);
        this.c = runnable;
    }

    @Override
    public void run() {
        try {
            this.c.run();
        } finally {
            // Kept in finally so b.a() runs even when the wrapped runnable throws.
            this.b.a();
        }
    }

    @Override
    public String toString() {
        return "Task[" + o0_2.a(this.c) + '@' + o0_2.b(this.c) + ", " + this.a + ", " + this.b + ']';
    }
}
