/*
 * Runnable base holding a submission time and task context; the no-arg constructor uses 0 and
 * l_2.g.
 */
package n6;

public abstract class h implements Runnable {
    public long a;
    public i_2 b;

    public h(long submissionTime, i_2 taskContext) {
        this.a = submissionTime;
        this.b = taskContext;
    }

    public h() {
        this(0L, l_2.g);
    }
}
