/*
 * Helpers for byte and hex data. byteIndexToCharIndex walks UTF-8 bytes one code point at a time,
 * validating each sequence and summing UTF-16 units. hexDigits and hexValue map between nibble
 * values and hex characters.
 */
package util.bytes

import v7.f
import v7.i_2

/**
 * Indexed by nibble value in lowercase, so hexDigits[10] is 'a'; hexValue reverses this and also
 * accepts uppercase.
 */
val hexDigits = "0123456789abcdef".toCharArray()

/**
 * Converts a code point index in this UTF-8 data to a UTF-16 char index. Returns -1 when malformed
 * data, a control character other than a line break, or the replacement character comes before
 * [index] is reached.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ByteArray.byteIndexToCharIndex(index: Int): Int {
    // byteIndex walks the bytes, charIndex counts decoded code points and is compared with index,
    // and charCount sums UTF-16 units, which is the value returned.
    var byteIndex = 0
    var charIndex = 0
    var charCount = 0
    while (byteIndex < size) {
        // Bytes are signed, so lead-byte kinds are told apart by sign and by arithmetic shifts:
        // 110xxxxx shifted right by 5 gives -2.
        val b0 = this[byteIndex].toInt()
        when {
            // 0xxxxxxx
            b0 >= 0 -> {
                // The target is checked before the character at it is validated, so only
                // characters before index can make the result -1.
                if (charIndex == index) return charCount
                if (b0 != '\n'.code && b0 != '\r'.code &&
                    (b0 in 0..31 || b0 in 127..159) ||
                    b0 == 0xfffd
                ) return -1
                charCount += if (b0 < 0x10000) 1 else 2
                charIndex++
                byteIndex++
                // Consume the following ASCII bytes in a tight loop.
                while (byteIndex < size) {
                    val b = this[byteIndex].toInt()
                    // A negative byte starts a multibyte sequence, which is left for the outer
                    // when.
                    if (b < 0) break
                    byteIndex++
                    if (charIndex == index) return charCount
                    if (b != '\n'.code && b != '\r'.code &&
                        (b in 0..31 || b in 127..159) ||
                        b == 0xfffd
                    ) return -1
                    charCount += if (b < 0x10000) 1 else 2
                    charIndex++
                }
            }

            // 110xxxxx
            b0 shr 5 == -2 -> {
                // A truncated, malformed or overlong sequence yields charCount if it starts
                // exactly at index, and -1 otherwise.
                if (size <= byteIndex + 1) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b1 = this[byteIndex + 1].toInt()
                if (b1 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                // XOR with the constant cancels the sign extension and marker bits. C3 A9 gives b0
                // -61 and b1 -87 and decodes to 0xE9, which adds one unit.
                val codePoint = b1 xor 0xf80 xor (b0 shl 6)
                // Rejects overlong encodings, which could have used a single byte.
                if (codePoint < 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                if (charIndex == index) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint in 0..31 || codePoint in 127..159) ||
                    codePoint == 0xfffd
                ) return -1
                charCount += if (codePoint < 0x10000) 1 else 2
                charIndex++
                byteIndex += 2
            }

            // 1110xxxx
            b0 shr 4 == -2 -> {
                if (size <= byteIndex + 2) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b1 = this[byteIndex + 1].toInt()
                if (b1 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b2 = this[byteIndex + 2].toInt()
                if (b2 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                // The same cancelling trick works for three bytes, e.g. E2 82 AC decodes to
                // 0x20AC.
                val codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                if (codePoint < 0x800) {
                    if (charIndex == index) return charCount
                    return -1
                }
                // Surrogates.
                if (codePoint in 0xd800..0xdfff) {
                    if (charIndex == index) return charCount
                    return -1
                }
                if (charIndex == index) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint in 0..31 || codePoint in 127..159) ||
                    codePoint == 0xfffd
                ) return -1
                charCount += if (codePoint < 0x10000) 1 else 2
                charIndex++
                byteIndex += 3
            }

            // 11110xxx
            else -> {
                // Continuation bytes 0x80..0xBF and bytes 0xF8..0xFF also land in this branch;
                // only 11110xxx, which shifts to -2, passes.
                if (b0 shr 3 != -2) {
                    if (charIndex == index) return charCount
                    return -1
                }
                if (size <= byteIndex + 3) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b1 = this[byteIndex + 1].toInt()
                if (b1 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b2 = this[byteIndex + 2].toInt()
                if (b2 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                val b3 = this[byteIndex + 3].toInt()
                if (b3 and 0xc0 != 0x80) {
                    if (charIndex == index) return charCount
                    return -1
                }
                // F0 9F 98 80 decodes to 0x1F600, which adds two units because it needs a
                // surrogate pair.
                val codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                if (codePoint > 0x10ffff) {
                    if (charIndex == index) return charCount
                    return -1 // Reject code points larger than the Unicode maximum.
                }

                // Reject surrogates.
                if (codePoint in 0xd800..0xdfff) {
                    if (charIndex == index) return charCount
                    return -1
                }
                // Rejects overlong four-byte forms of code points below 0x10000.
                if (codePoint < 0x010000) {
                    if (charIndex == index) return charCount
                    return -1
                }
                if (charIndex == index) return charCount
                if (codePoint != '\n'.code && codePoint != '\r'.code &&
                    (codePoint in 0..31 || codePoint in 127..159) ||
                    codePoint == 0xfffd
                ) return -1
                charCount += if (codePoint < 0x10000) 1 else 2
                charIndex++
                byteIndex += 4
            }
        }
    }
    // Reached when index is at or past the end. E.g. "aé" as 61 C3 A9 with index 2 or more returns
    // 2, the full UTF-16 length.
    return charCount
}

/**
 * Passes g()'s result, offset and byteCount unchanged to buffer.write; no range checks are made
 * here.
 */
fun i_2.commonWrite(
    buffer: f,
    offset: Int,
    byteCount: Int
) {
    buffer.write(g(), offset, byteCount)
}

/**
 * Maps one hex character to 0..15, e.g. 'F' or 'f' to 15; any other character throws
 * IllegalArgumentException.
 */
internal inline fun hexValue(c: Char): Int {
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
