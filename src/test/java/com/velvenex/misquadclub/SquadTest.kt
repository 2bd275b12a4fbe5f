/*
 * Opens a team's squad from its row and checks the player list: four rows under headers grouped by
 * role, with the team's name and competition in the header. Loading the squad of an unknown team
 * ends in a retry dialog.
 */
package com.velvenex.misquadclub

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import com.velvenex.misquadclub.module.adapter.TeamPlayerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class SquadTest : AppTest() {

    @Test
    fun theSquadIsGroupedByRoleUnderTheTeamsName() {
        val main = loggedIn()
        teamRow(main, 0).findViewById<View>(R.id.igmPlatilla).performClick()
        val list = viewOf<RecyclerView>(main, R.id.recyclerPlayersTeam)
        waitFor("the squad") { list.adapter?.itemCount == 4 }
        val adapter = list.adapter as TeamPlayerAdapter
        // Header ids 0, 1, 2, 2 put the first two players in separate groups and the last two in
        // one.
        assertEquals(listOf(0L, 1L, 2L, 2L), (0 until 4).map { adapter.getHeaderId(it) })
        assertEquals("Senior Masculino ", main.findViewById<TextView>(R.id.txtTituTeam).text.toString())
        assertEquals("Primera Nacional ", main.findViewById<TextView>(R.id.txtDescTeam).text.toString())
        assertEquals("Marta Diaz ", row(list, 0).findViewById<TextView>(R.id.txtTituTeam).text.toString())
    }

    @Test
    fun aFailedLoadOffersToRetry() {
        val main = loggedIn()
        // Team 999 is not known, so loading fragment 8 fails and the dialog offers Recargar.
        RestHelper.getInstance().teamSelected = TeamsResponse.Team().apply { idEquipo = 999 }
        main.loadFragment(8)
        waitFor("the retry dialog") { sweetDialog()?.confirmText == "Recargar" }
    }
}
