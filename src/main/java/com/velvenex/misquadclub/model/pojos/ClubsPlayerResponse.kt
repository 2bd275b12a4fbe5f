/*
 * Response holder extending RestBaseObject that carries a list of ClubPlayer records, each a flat
 * set of mutable fields.
 */
package com.velvenex.misquadclub.model.pojos

class ClubsPlayerResponse : RestBaseObject() {

    /**
     * Starts as an empty list, so readers get no null when nothing has been added.
     */
    val players: MutableList<ClubPlayer> = mutableListOf()

    class ClubPlayer {
        var age: String? = null
        var birth_date: String? = null
        var category: String? = null
        var css: String? = null
        var dni: String? = null
        var dorsal: Long? = null
        var email: String? = null
        // id and team_id default to 0 and team_name to an empty string, unlike the other fields,
        // which start as null.
        var id: Long = 0
        var is_beach: Int = 0
        var name: String? = null
        var phone: String? = null
        var photo_url: String? = null
        var posicion: String? = null
        var profileUrl: String? = null
        var sex: String? = null
        var team_id: Long = 0
        var team_name: String = ""
    }
}
