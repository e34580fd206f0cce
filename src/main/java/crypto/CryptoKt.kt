/*
 * Shared crypto helpers: a lazily created SecureRandom, Base64 decoding that by default expects no
 * padding or line wraps, and a keyed MAC over a byte array using a named algorithm.
 */
package crypto

import android.util.Base64

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

public val secureRandom: Lazy<SecureRandom> = lazy(SecureRandomFactory)

private val HEX_DIGITS: CharArray = "0123456789ABCDEF".toCharArray()

public fun String.base64ToBytes(flags: Int = Base64.NO_PADDING or Base64.NO_WRAP): ByteArray =
        Base64.decode(this, flags)

/**
 * Computes the MAC of this data with [key] using [algorithm].
 */
public fun ByteArray.toSignature(
        key: ByteArray,
        algorithm: String
): ByteArray = Mac.getInstance(algorithm).run {
    init(SecretKeySpec(key, algorithm))
    return@run doFinal(this@toSignature)
}
