/*
 * Login session data kept as nullable strings, with isClub defaulting to 1.
 */
package com.velvenex.misquadclub.model.pojos

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Login {

    var id: String? = null
    var nombre: String? = null
    var urlClub: String? = null
    var token: String? = null
    var date: String? = null
    var fecha_expiracion : String? = null
    var isClub: Int = 1


    /**
     * Parses date, not fecha_expiracion, with pattern yyyy-MM-dd HH:mm:ss in the device locale; a
     * null or unparsable value prints the stack trace and yields the current time.
     */
    fun getCaducidad(): Date {
        val mDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            return mDateFormat.parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Date()
    }
}
