/*
 * Checks the bottom bar and the back button after login. Each tab button resumes its fragment by
 * tag and colours only its own tab label with colorPrimary. Back from the kit editor returns to
 * teams, while back on a main section moves the task to the back.
 */
package com.velvenex.misquadclub

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NavigationTest : AppTest() {

    private fun tabColours(main: MainActivity) =
        listOf(R.id.txtReferee, R.id.txtTeam, R.id.txtPlayer).map { main.findViewById<TextView>(it).currentTextColor }

    private fun resumed(main: MainActivity, tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true

    @Test
    fun theBottomBarOpensItsSectionsAndHighlightsTheChosenTab() {
        val main = loggedIn()
        val primary = main.getColor(R.color.colorPrimary)
        val grey = main.getColor(R.color.grey_black_1000)
        // Each triple holds a button, a fragment tag and an index into txtReferee, txtTeam,
        // txtPlayer. btn3 maps to index 2, so the button order differs from the label order.
        listOf(Triple(R.id.btn1, "organo", 0), Triple(R.id.btn3, "players", 2), Triple(R.id.btn2, "teams", 1)).forEach { (button, tag, tab) ->
            main.findViewById<View>(button).performClick()
            waitFor(tag) { resumed(main, tag) }
            assertEquals(List(3) { if (it == tab) primary else grey }, tabColours(main))
        }
    }

    @Test
    fun backOnAMainSectionSendsTheTaskAwayAndOnAnInnerOneReturns() {
        val main = loggedIn()
        teamRow(main, 0).findViewById<View>(R.id.imgEquipacion).performClick()
        waitFor("the kit editor") { resumed(main, "equipacion") }
        main.onBackPressed()
        idle()
        assertTrue(resumed(main, "teams"))
        assertFalse(shadowOf(main).isTaskMovedToBack)

        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }
}
