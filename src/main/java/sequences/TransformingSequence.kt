/*
 * Lazily maps a sequence: each iterator() call opens a fresh iterator on the source and applies
 * transformer to each element as next() returns it.
 */
package sequences

class TransformingSequence<T, R> constructor(
    private final val sequence: Sequence<T>,
    private final val transformer: (T) -> R
) : Sequence<R> {
    public override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        public override fun next(): R {
            return transformer(iterator.next())
        }

        public override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

    }

}
