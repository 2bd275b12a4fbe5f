/*
 * Callback pair delivering a list of teams or a nullable error message.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.TeamsResponse

interface ClubRFEBMTeamListener{
    fun teamOK(teams: List<TeamsResponse.Team>)
    fun teamKO(error: String?)
}
