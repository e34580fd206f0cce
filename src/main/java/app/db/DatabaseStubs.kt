/*
 * Declares database extensions that do no work: execSql always throws
 * UnsupportedOperationException, and isEnabled always reports false.
 */
package app.db

import android.annotation.SuppressLint

import androidx.sqlite.db.SupportSQLiteDatabase

fun SupportSQLiteDatabase.execSql(sql: String, @SuppressLint("ArrayReturn") args: Array<out Any?>?) {
  throw UnsupportedOperationException()
}


val SupportSQLiteDatabase.isEnabled: Boolean
  get() = false
