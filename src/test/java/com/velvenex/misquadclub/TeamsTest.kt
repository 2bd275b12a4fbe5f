/*
 * Checks the team list after login. It expects four teams titled with name and competition, and a
 * refresh that shows viewCargando until RestHelper.teams is loaded again. An unknown token must
 * lead back to the login with error_sesion, and a non-club account must still load a squad.
 */
package com.velvenex.misquadclub

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.module.fragment.TeamFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TeamsTest : AppTest() {

    @Test
    fun theTeamsAreListedWithTheirCompetitionsAndRefresh() {
        val main = loggedIn()
        val list = main.findViewById<RecyclerView>(R.id.recyclerTeam)
        waitFor("the teams") { list.adapter?.itemCount == 4 }
        val first = row(list, 0)
        // Note the space before the closing parenthesis, which matches the trailing space of
        // Primera Nacional in SquadTest.
        assertEquals("Senior Masculino (Primera Nacional )", first.findViewById<TextView>(R.id.txtTituTeam).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.txtDescTeam).text.contains("Copa"))

        // Clearing the cached teams first means the wait below can only pass once onRefresh has
        // fetched them again.
        RestHelper.getInstance().teams = null
        (main.supportFragmentManager.findFragmentByTag("teams") as TeamFragment).onRefresh()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewCargando).visibility)
        waitFor("the reload") { RestHelper.getInstance().teams?.size == 4 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.viewCargando).visibility)
    }

    @Test
    fun anUnknownSessionWarnsAndGoesBackToTheLogin() {
        val main = loggedIn()
        // With a token the server does not know, onRefresh ends the session: the login is resumed
        // with error_sesion, and the teams fragment is removed, not just hidden.
        squadPrefs().edit().putString("token", "caducado").apply()
        (main.supportFragmentManager.findFragmentByTag("teams") as TeamFragment).onRefresh()
        waitFor("the login form") { main.supportFragmentManager.findFragmentByTag("login")?.isResumed == true }
        assertEquals(main.getString(R.string.error_sesion), ShadowToast.getTextOfLatestToast())
        assertNull(main.supportFragmentManager.findFragmentByTag("teams"))
    }

    @Test
    fun aNonClubAccountLoadsASquadWithTheIsClubItLoggedInWith() {
        // DELEGADO logs in as a non-club account. Loading fragment 8 for its first team must use
        // the isClub value from that login to yield four players.
        val main = loggedIn(DELEGADO, DELEGADO_PASSWORD)
        waitFor("the teams") { RestHelper.getInstance().teams != null }
        RestHelper.getInstance().teamSelected = RestHelper.getInstance().teams!![0]
        main.loadFragment(8)
        waitFor("the squad") { main.findViewById<RecyclerView>(R.id.recyclerPlayersTeam)?.adapter?.itemCount == 4 }
    }
}
