/*
 * REST response holding a list of matches, each a serializable record of teams, scores, tournament
 * data and dispute fields. Match turns its raw strings into display text. The date helpers
 * reformat server timestamps and fall back instead of throwing. The alegar and apelar checks
 * compare the current time with a deadline taken as that day's last second. getResultadoTotal
 * builds a score line that, for beach matches, counts sets won instead of points.
 */
package com.velvenex.misquadclub.model.pojos

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class MatchResponse: RestBaseObject() {

    /**
     * Starts as an empty list, so a response without matches can still be iterated.
     */
    var matches: List<Match> = ArrayList<Match>()

    class Match : Serializable {
        var id = 0L
        var fecha: String? = null
        var id_local = 0L
        var id_visitante = 0L
        var nombre_local: String? = null
        var nombre_visitante: String? = null
        var resultado_local: String? = null
        var resultado_visitante: String? = null
        var resultado_local2: String? = null
        var resultado_visitante2: String? = null
        var resultado_local3: String? = null
        var resultado_visitante3: String? = null
        var id_torneo = 0L
        var nombre_torneo: String? = null
        var jornada: String? = null
        var estado: String? = null
        var comite_competicion_cerrado: Int? = null
        var allow_alegar = false
        var allow_apelar = false
        var estadio: String? = null
        var escudo_local: String? = null
        var escudo_visitante: String? = null
        var fecha_fin_alegaciones: String? = null //formato "yyyy-MM-dd"
        var fecha_fin_apelaciones: String? = null  //formato "yyyy-MM-dd"
        var fecha_acta_subida: String? = null
        var acta_subida: Int? = null
        var anexo: String? = null

        var recurso_comp: String? = null
        var tipo_recurso_comp: Int? = null
        var fecha_recurso_comp: String? = null
        var resolucion_comp: String? = null
        var fecha_resolucion_comp: String? = null
        var tipo_resolucion_comp: Int? = null

        var recurso_apel: String? = null
        var tipo_recurso_apel: Int? = null
        var fecha_recurso_apel: String? = null
        var resolucion_apel: String? = null
        var fecha_resolucion_apel: String? = null
        var tipo_resolucion_apel: Int? = null

        var fichero_resolucion: String? = null
        var idSuperficie: Int? = null // superficie 2=playa


        // Turns fecha from yyyy-MM-dd HH:mm:ss into dd/MM/yyyy HH:mm; a null or unparseable fecha
        // throws inside the try, and the raw fecha (possibly null) is returned unchanged.
        fun fechaFormat(): String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Es_es"))
            val sdfDes = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("Es_es"))

            var res: String? = fecha
            try {
                val date = sdf.parse(fecha!!)
                res = sdfDes.format(date)
            } catch (e: Exception) {

            }
            return res
        }

        // Reformats a yyyy-MM-dd string as dd/MM/yyyy; the parameter shadows the fecha field, and
        // a null argument or parse failure yields "?".
        fun formatFechaSimple(fecha: String?): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("Es_es"))
            val sdfDes = SimpleDateFormat("dd/MM/yyyy", Locale("Es_es"))

            var res = "?"
            try {
                val date = sdf.parse(fecha!!)
                res = sdfDes.format(date)
            } catch (e: Exception) {

            }
            return res

        }

        // Like formatFechaSimple but keeps the time, dropping the seconds, and still returns "?"
        // on null or unparseable input.
        fun formatFechaHora(fecha: String?): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Es_es"))
            val sdfDes = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("Es_es"))

            var res = "?"
            try {
                val date = sdf.parse(fecha!!)
                res = sdfDes.format(date)
            } catch (e: Exception) {

            }
            return res

        }

        // True only while allow_alegar is set and the current moment is still before the end of
        // fecha_fin_alegaciones; with no end date it is false.
        fun isAlegarValid(): Boolean {
            if (allow_alegar && fecha_fin_alegaciones != null) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Es_es"))
                // Appending 23:59:59 makes the whole last day count, so on the deadline date
                // itself the check stays true until its final second.
                val fechaAlegaciones = fecha_fin_alegaciones + " 23:59:59"
                val date = sdf.parse(fechaAlegaciones)
                val fechaActual = Date()
                if (fechaActual.compareTo(date) < 0)
                    return true
                else
                    return false
            } else {
                return false
            }
        }

        // Same rule as isAlegarValid, applied to allow_apelar and fecha_fin_apelaciones.
        fun isApelarValid(): Boolean {
            if (allow_apelar && fecha_fin_apelaciones != null) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("Es_es"))
                val fechaApelaciones = fecha_fin_apelaciones + " 23:59:59"
                val date = sdf.parse(fechaApelaciones)
                val fechaActual = Date()
                if (fechaActual.compareTo(date) < 0)
                    return true
                else
                    return false
            } else {
                return false
            }
        }

        fun isPlaya(): Boolean {
            // A null idSuperficie falls through to false, so an unknown surface counts as
            // non-beach.
            idSuperficie?.let { _idSuperficie ->
                return _idSuperficie == 2
            }
            return false
        }

        // An empty string means no usable result yet.
        fun getResultadoTotal(): String {

            var res = ""
            if (isPlaya()) {


                var mtsLocal = 0
                var mtsVisitante = 0

                // Each set whose local score is present and not "-1" adds one win to the side that
                // scored more, and a tie goes to the visitor. For example, sets 21-18, 17-21 and
                // 15-12 give mtsLocal 2 and mtsVisitante 1.
                if (resultado_local != null && (resultado_local != "-1")) {
                    if (resultado_local!!.toLong() > resultado_visitante!!.toLong())
                        mtsLocal++
                    else
                        mtsVisitante++
                }
                //si es de playa --> cuento los sets ganados por cada equipo

                if (resultado_local2 != null && (resultado_local2 != "-1")) {
                    if (resultado_local2!!.toLong() > resultado_visitante2!!.toLong())
                        mtsLocal++
                    else
                        mtsVisitante++
                }

                if (resultado_local3 != null && (resultado_local3 != "-1")) {
                    if (resultado_local3!!.toLong() > resultado_visitante3!!.toLong())
                        mtsLocal++
                    else
                        mtsVisitante++
                }
                // If every set was skipped, res stays empty rather than showing 0:0; the example
                // above gives "2:1".
                if (mtsLocal != 0 || mtsVisitante != 0)
                    res = "" + mtsLocal + ":" + mtsVisitante

            } else {
                //si no es de playa directamente compruebo resultado_local
                if (resultado_local != null && (resultado_local != "-1"))
                    // The raw strings are joined as they are, so scores 3 and 1 give "3:1".
                    res = resultado_local + ":" + resultado_visitante
            }
            return res
        }
    }
}
