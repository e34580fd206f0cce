/*
 * Implements i_2 with a fixed task mode returned by b() and an empty a().
 */
package n6;

public final class j_2 implements i_2 {
    public final int a;

    public j_2(int taskMode) {
        this.a = taskMode;
    }

    @Override
    public void a() {
    }

    @Override
    public int b() {
        return this.a;
    }
}
