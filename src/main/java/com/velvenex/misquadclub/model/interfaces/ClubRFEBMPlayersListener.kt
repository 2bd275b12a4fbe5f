/*
 * Callback pair delivering a list of club players or a nullable error message.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse

interface ClubRFEBMPlayersListener {
    fun playersOK(players: List<ClubsPlayerResponse.ClubPlayer>)
    fun playersKO(error: String?)
}
