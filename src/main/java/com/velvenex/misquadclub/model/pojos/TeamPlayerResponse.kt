/*
 * REST response carrying team members, empty by default; each Player has an id plus nullable text
 * fields.
 */
package com.velvenex.misquadclub.model.pojos

import java.util.ArrayList

class TeamPlayerResponse: RestBaseObject() {

    var members: List<Player> = ArrayList<Player>()

    class Player {
        var player_id = 0L
        var name: String? = null
        var rol: String? = null
        var photo: String? = null
        var age: String? = null
    }
}
