/*
 * Adds a Context property that opens private SharedPreferences named after the package, and a
 * String-to-Editable converter.
 */
package com.velvenex.misquadclub.model

import android.content.Context
import android.content.SharedPreferences
import android.text.Editable

val Context.prefs: SharedPreferences
    get() = getSharedPreferences(packageName, 0)

fun String.toEditable(): Editable {
    return Editable.Factory.getInstance().newEditable(this)
}
