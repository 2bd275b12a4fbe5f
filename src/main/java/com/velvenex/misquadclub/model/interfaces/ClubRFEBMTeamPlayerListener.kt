/*
 * Callback pair for team players; the success method is teamPlayerOK, the failure one
 * teamPlayersKO.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.TeamPlayerResponse

interface ClubRFEBMTeamPlayerListener{
    fun teamPlayerOK(listPlayer: List<TeamPlayerResponse.Player>)
    fun teamPlayersKO(error: String?)
}
