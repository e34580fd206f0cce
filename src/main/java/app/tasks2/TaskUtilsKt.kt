/*
 * Helpers for decoding embedded strings, tidying paths and section lists, and bridging Google Play
 * services Task callbacks into RxJava Completable and Maybe sources.
 */
package app.tasks2

import android.content.Context
import com.google.android.gms.tasks.Task
import com.squareup.moshi.Json
import crypto.base64ToBytes
import crypto.toSignature
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeEmitter
import nz.co.obretor.news.data.model.SectionInfo
import java.util.concurrent.CancellationException
import kotlin.experimental.xor

/**
 * Decodes then decrypts this message using the current app's package name
 */
fun String.decryptWithPackage(context: Context): String =
    base64ToBytes().let { encrypted ->
        val hmacSize = 36
        // The decoded bytes must hold at least 36 bytes, or this call throws. The first 36 feed
        // the key derivation and the rest are the payload.
        val iv = encrypted.copyOfRange(0, hmacSize)
        val cipherText = encrypted.copyOfRange(hmacSize, encrypted.size)
        // The key is toSignature over those bytes with the UTF-8 package name and HmacSHA256, so
        // another package name yields different output. Writing index 2 needs at least three key
        // bytes.
        val key = context.packageName.toByteArray(Charsets.UTF_8).let {
            iv.toSignature(it, "HmacSHA256")
        }.apply { this[2] = 67 }
        // Each payload byte is XORed with the key byte at its index modulo key size; with a
        // 32-byte key, payload byte 33 uses key[1].
        ByteArray(cipherText.size) { index ->
            (cipherText[index] xor key[index % key.size]).toByte()
        }
    }.let { String(it, Charsets.UTF_8) }

/**
 * Appends a forward slash to this path if it does not already have one
 */
fun String.withTrailingSlash() = if (endsWith("/")) this else "$this/"

/**
 * Reads the name given by the @Json annotation on this enum constant
 */
fun Enum<*>.getJsonName(): String =
    javaClass.getField(name).getAnnotation(Json::class.java)?.name
        ?: throw IllegalStateException("Missing @Json name")

/**
 * A home Section is preferred; without one, or if its id is null, the first Section's id is used.
 */
fun Collection<SectionInfo>.getSectionId(): String? =
    findHomeSection()?.id ?: filterIsInstance<SectionInfo.Section>().firstOrNull()?.id

fun Collection<SectionInfo>.findHomeSection() =
    filterIsInstance<SectionInfo.Section>().firstOrNull { it.isHome == true }

fun String.removeLeadingSlash(): String {
    return if(startsWith("/")) this.substring(1) else this
}

fun String?.nullIfEmpty(): String? {
    return if((this?.length ?: 0) > 0) this else null
}

/**
 * On success both the success and complete listeners signal completion. A cancel reaches only the
 * cancel listener, since the complete listener checks isSuccessful.
 */
fun <T> Task<T>.toCompletable(): Completable {
    fun Task<T>.subscribe(emitter: CompletableEmitter) {
        addOnSuccessListener {
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }.addOnCompleteListener {
            if (it.isSuccessful && !emitter.isDisposed) {
                emitter.onComplete()
            }
        }.addOnCanceledListener {
            if (!emitter.isDisposed) {
                emitter.onError(CancellationException())
            }
        }.addOnFailureListener {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }

    // Listeners attach when a subscriber subscribes, one set per subscriber.
    return Completable.create { subscribe(it) }
}

fun <T : Any> Task<T>.toMaybe(): Maybe<T> {
    fun Task<T>.subscribe(emitter: MaybeEmitter<T>) {
        addOnSuccessListener {
            if (!emitter.isDisposed) {
                emitter.onSuccess(it)
            }
        }.addOnCompleteListener {
            if (it.isSuccessful && !emitter.isDisposed) {
                emitter.onComplete()
            }
        }.addOnCanceledListener {
            if (!emitter.isDisposed) {
                emitter.onError(CancellationException())
            }
        }.addOnFailureListener {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }

    return Maybe.create { subscribe(it) }
}
