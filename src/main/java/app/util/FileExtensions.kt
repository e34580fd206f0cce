/*
 * Returns the text after the name's last dot, or empty.
 */
package app.util

import java.io.File

fun File.getExtension(): String = name.substringAfterLast('.', "")
