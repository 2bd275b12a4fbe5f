/*
 * Logs in with remember on, then taps the logout icon. It expects Remember to be false (read with
 * a default of true, so the key must be written), the login button visible again and the toolbar
 * hidden.
 */
package com.velvenex.misquadclub

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class LogoutTest : AppTest() {

    @Test
    fun theLogoutIconForgetsRememberAndShowsTheLoginForm() {
        val main = startMain()
        login(main, CLUB, CLUB_PASSWORD, remember = true)
        waitFor("the teams section") { main.supportFragmentManager.findFragmentByTag("teams")?.isResumed == true }

        main.findViewById<View>(R.id.iconLogOut).performClick()
        idle()
        assertFalse(squadPrefs().getBoolean("Remember", true))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ok_button).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.toolbar).visibility)
    }
}
