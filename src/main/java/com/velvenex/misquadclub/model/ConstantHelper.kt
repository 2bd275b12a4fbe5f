/*
 * Gathers app-wide constants and stateless helpers in one companion object: request keys, service
 * names and fragment ids as constants, plus functions that format dates and relative times in
 * Spanish, strip HTML, capitalize words, measure the screen, convert dp to pixels, validate email
 * addresses and convert between colon-separated time text and a single number. The helpers share
 * no mutable state and need no call order, and the date helpers build their SimpleDateFormat on
 * each call. Most of them catch failures and return an empty string, null or zero instead of
 * throwing.
 */
package com.velvenex.misquadclub.model

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.text.Html
import android.util.DisplayMetrics
import android.util.TypedValue

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

class ConstantHelper {
    companion object {
        val EMAIL_ADDRESS_PATTERN =
            Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+")

        const val RFEBM_BASE_URL = "https://balonmano.club-app.example/wsClub/"
        const val ISPOT_ID = "YOUR_APP_ID"
        const val ISPOT_SYSTEM = "android"
        const val ISPOT_BASE_URL = "https://www.registro-push.example/ws/"
        /**
         * Ends with an open query parameter name, so the string is only complete once a value is
         * added after it.
         */
        const val URL_BASE_ACTA = "https://federation.example/competiciones/acta_formal_playa.php?id_partido="

        const val CLUB_TOKEN = "token"
        const val CLUB_IS_CLUB = "isClub"
        const val CLUB_ID = "idClub"
        const val CLUB_URL = "urlClub"
        const val CLUB_NOMBRE = "nombre"
        const val TOKEN_FIREBASE = "tokenFirebase"
        const val REGISTERED_FIREBASE_TOKEN = "registeredFirebaseToken"
        const val PARAM_ISPOT = "registroIspot"
        const val PARAM_NOTI_URL = "url"
        const val SERVICIO_LOGIN = "loginClub"
        const val SERVICIO_TEAM_CLUB = "getTeamsByClub"
        const val SERVICIO_TEAM_MATCHES = "getTeamMatches"
        const val SERVICIO_TEAM_MEMBERS = "teamMembers"
        const val SERVICIO_CLUBS_PLAYER = "clubPlayers"
        const val SERVICIO_UPDATE_UNIFORMS = "updateUniforms"
        const val SERVICIO_SEND_ALEGACION = "newDocument"
        /**
         * Each numeric FRAGMENT id is paired with a _STR name; no id 2 is defined, and
         * FRAGMENT_MENU_STR has no numeric partner.
         */
        const val FRAGMENT_LOGIN = 1
        const val FRAGMENT_LOGIN_STR = "login"
        const val FRAGMENT_ORGANO = 3
        const val FRAGMENT_ORGANO_STR = "organo"
        const val FRAGMENT_PLAYERS = 4
        const val FRAGMENT_PLAYERS_STR = "players"
        const val FRAGMENT_TEAMS = 5
        const val FRAGMENT_TEAMS_STR = "teams"
        const val FRAGMENT_WEBVIEW = 6
        const val FRAGMENT_WEBVIEW_STR = "webview"
        const val FRAGMENT_EQUIPACION = 7
        const val FRAGMENT_EQUIPACION_STR = "equipacion"
        const val FRAGMENT_PLAYERS_TEAM = 8
        const val FRAGMENT_PLAYERS_TEAM_STR = "playersTeam"
        const val FRAGMENT_MATCH_ORGANO = 9
        const val FRAGMENT_MATCH_ORGANO_STR = "matchOrgano"
        const val FRAGMENT_MENU_STR = "menu"
        const val PARAM_HELP_TEAM = "mostrarHelpTeam"
        const val PARAM_HELP_TEAM_NUM = "mostrarHelpTeamNum"
        const val PARAM_HELP_EQUIPACION = "mostrarHelpTeam"
        const val PARAM_HELP_EQUIPACION_NUM = "mostrarHelpTeamNum"
        const val TIPO_DEP_BALONMANO = 0
        const val TIPO_DEP_RUGBY = 1
        const val primaryColor = 7541266

        /**
         * Uses Spanish day and month names with the pattern "weekday, day month year, HH.mm" and
         * uppercases the whole result, so the names come out in capitals.
         */
        fun getFecha(fechaBase: Date): String {
            val simpleDateFormat = SimpleDateFormat("EEEE, d MMMM yyyy, HH.mm", Locale("es", "ES"))
            return simpleDateFormat.format(fechaBase).toUpperCase()
        }

        /**
         * Turns HTML markup into its plain text, dropping tags and decoding entities; null or ""
         * returns "" without parsing, and API 24+ uses the flagged overload.
         */
        fun formatText(nombre: String?): String {
            if (nombre != null && nombre != "") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return Html.fromHtml(nombre, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    return Html.fromHtml(nombre).toString()
                }
            } else {
                return ""
            }
        }

        /**
         * Splits on single spaces and skips the empty pieces left by repeated spaces, so "JUAN
         * pérez" becomes "Juan Pérez " with one trailing space; one-letter words are kept
         * unchanged, and null yields "".
         */
        fun capitalize(texto: String?): String {
            val buffer = StringBuffer()

            if (texto != null) {
                val palabras = texto.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                for (palabra in palabras) {
                    if (palabra.length > 1) {
                        buffer.append(palabra.substring(0, 1).toUpperCase() + palabra.substring(1, palabra.length).toLowerCase() + " ")
                    } else if (palabra.length > 0) {
                        buffer.append("$palabra ")
                    }
                }
            }
            return buffer.toString()
        }

        /**
         * Returns 0 when the activity is null.
         */
        fun getScreenWidth(act: Activity?): Int {
            var width = 0
            if (act != null) {
                val windowManager = act.windowManager
                val display = windowManager.defaultDisplay
                // API 17 and above report the full physical size including system bars, API 14 to
                // 16 the usable app area, and older versions the display metrics.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    val metrics = Point()
                    display.getRealSize(metrics)
                    width = metrics.x
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                    val metrics = Point()
                    display.getSize(metrics)
                    width = metrics.x
                } else {
                    val metrics = DisplayMetrics()
                    display.getMetrics(metrics)
                    width = metrics.widthPixels
                }
            }
            return width
        }

        /**
         * Mirrors getScreenWidth branch for branch but reads the vertical size.
         */
        fun getScreenHeight(act: Activity?): Int {
            var height = 0
            if (act != null) {
                val windowManager = act.windowManager
                val display = windowManager.defaultDisplay
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    val metrics = Point()
                    display.getRealSize(metrics)
                    height = metrics.y
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                    val metrics = Point()
                    display.getSize(metrics)
                    height = metrics.y
                } else {
                    val metrics = DisplayMetrics()
                    display.getMetrics(metrics)
                    height = metrics.heightPixels
                }
            }
            return height
        }

        /**
         * Builds a Spanish phrase for the distance between time and now, using the absolute
         * difference so past and future share the same buckets.
         */
        fun getRelationTime(time: Long): String {
            val locale = Locale.getDefault()

            val date = Date()
            val res: String
            var value = time - date.time
            value = Math.abs(value)

            val SECOND_MILLIS = (1 * 1000).toLong()
            val MINUTE_MILLIS = 60 * SECOND_MILLIS
            val HOUR_MILLIS = 60 * MINUTE_MILLIS
            val DAY_MILLIS = 24 * HOUR_MILLIS
            val WEEK_MILLIS = 7 * DAY_MILLIS
            val YEAR_MILLIS = 52 * WEEK_MILLIS

            // Each bucket holds up to and including its limit, so exactly one hour gives "60
            // minutos"; 30 hours gives 108,000,000 ms, over a day but within a week, and
            // 108,000,000 / 86,400,000 = 1 prints as " 1 dias".
            if (value <= MINUTE_MILLIS) {
                res = String.format(Locale("ES_es"), "%2d segundo", value / SECOND_MILLIS)
            } else if (value <= HOUR_MILLIS) {
                res = String.format(Locale("ES_es"), "%02d minutos", value / MINUTE_MILLIS)
            } else if (value <= DAY_MILLIS) {
                res = String.format(Locale("ES_es"), "%02d horas", value / HOUR_MILLIS)
            } else if (value <= WEEK_MILLIS) {
                res = String.format(Locale("ES_es"), "%2d dias", value / DAY_MILLIS)
            } else if (value <= YEAR_MILLIS) {
                res = String.format(Locale("ES_es"), "%2d semanas", value / DAY_MILLIS / 7)
            } else {
                res = String.format(Locale("ES_es"), "%2d años", value / DAY_MILLIS / 365)
            }

            // The leading space from %2d is why the comparison is against " 1 dias": that case
            // becomes "Ayer" in the past or "Mañana" in the future, and everything else gets
            // "Hace" or "Quedan" in front.
            return if (time < date.time) {
                if(res == " 1 dias") "Ayer" else "Hace $res"
            } else {
                if(res == " 1 dias") "Mañana" else "Quedan $res"
            }
        }

        /**
         * applyDimension multiplies by the screen density and toInt truncates, so 10 dp at density
         * 2.75 gives 27.5 and then 27.
         */
        fun convertDpToPixels(dp: Float, context: Context): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
        }

        /**
         * Validate the form field with Regex
         * @param email Email address
         */
        fun checkEmail(email: String): Boolean {
            return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
        }

        /**
         * Reformats "yyyy-MM-dd HH:mm:ss" text into "dd/MM/yyyy HH:mm", dropping the seconds; text
         * that fails to parse yields "".
         */
        fun fechaFormat(fechaIni: String): String {
            var res = ""
            val fechaIniParse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Es_es"))
            val fechaSimpleParse = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("Es_es"))
            try {
                res = fechaSimpleParse.format(fechaIniParse.parse(fechaIni))
            } catch (e: Exception) {

            }

            return res
        }

        /**
         * Returns the first colon-separated part times 60 plus the second, so "12:30" gives 750.0;
         * missing colon or non-numeric parts are caught and give null.
         */
        fun timeToDouble(time: String): Double? {
            var deci: Double? = null
            try {
                val min = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                deci = java.lang.Double.parseDouble(min[0]) * 60 + java.lang.Double.parseDouble(min[1])
            } catch (e: Exception) {
            }


            return deci
        }

        /**
         * Does the reverse of timeToDouble, so 750.0 gives "12:30" with both parts zero-padded and
         * the fractional part truncated; null throws inside the try and returns "".
         */
        fun timeToString(time: Double?): String {
            var min = ""
            try {
                min = String.format(Locale("ES_es"), "%02d", (time!! / 60).toInt()) + ":" + String.format(Locale("ES_es"), "%02d", (time % 60).toInt())
            } catch (e: Exception) {

            }

            return min
        }
    }
}
