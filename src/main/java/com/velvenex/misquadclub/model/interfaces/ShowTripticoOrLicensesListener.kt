/*
 * Callback pair asking to show either the triptico or the player licenses for one team.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.TeamsResponse

interface ShowTripticoOrLicensesListener{
    fun showTriptico(team: TeamsResponse.Team)
    fun showPlayerLicenses(team: TeamsResponse.Team)
}
