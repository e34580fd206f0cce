/*
 * Declares three constants and exposes them as one entries object built once from values().
 */
package n5;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final p5.a_2 $ENTRIES = p5.b_2.a(values());

    public static p5.a_2<a_2> getEntries() {
        return $ENTRIES;
    }
}
