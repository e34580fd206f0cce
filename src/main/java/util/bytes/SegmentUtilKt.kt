/*
 * Locates offset + 1 in z() with a binary search over the first A().size entries.
 */
package util.bytes

import v7.a0_2

fun a0_2.segment(offset: Int): Int {
    return z().binarySearch(offset + 1, 0, A().size).let { if (it < 0) it.inv() else it }
}

fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1

    while (left <= right) {
        val midIndex = (left + right).ushr(1) // safe from overflows
        val midVal = get(midIndex)
        when {
            midVal < value -> left = midIndex + 1
            midVal > value -> right = midIndex - 1
            else -> return midIndex // key found
        }
    }

    // Encodes the insertion point. In [3, 7, 10], searching 8 gives -3, which segment's inv()
    // turns back into 2.
    return -(left + 1)  // key not found
}
