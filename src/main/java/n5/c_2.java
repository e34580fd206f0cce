/*
 * Gives a static accessor for the COROUTINE_SUSPENDED constant of the a_2 enum.
 */
package n5;

public class c_2 extends b_2 {
    public static Object e() {
        return a_2.COROUTINE_SUSPENDED;
    }
}
