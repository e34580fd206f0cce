/*
 * Copies a reader into a writer in buffer-sized chunks until read returns -1 and returns the
 * character count; readText collects everything into a string.
 */
package app.util

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
  var charsCopied: Long = 0
  val buffer = CharArray(bufferSize)
  var chars = read(buffer)
  while (chars >= 0) {
    out.write(buffer, 0, chars)
    charsCopied += chars
    chars = read(buffer)
  }
  return charsCopied
}

fun Reader.readText(): String = with(StringWriter()) {
  copyTo(this)
  toString()
}
