/*
 * Callback pair delivering a team's matches or a nullable error message.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.MatchResponse

interface ClubRFEBMTeamMatchesListener{
    fun teamMatchesOK(listMatch: List<MatchResponse.Match>)
    fun teamMatchesKO(error: String?)
}
