/*
 * Covers MainActivity's login form: a wrong password, an empty email, an answer that arrives after
 * the activity is destroyed, and a right account with remember set. A successful login leaves
 * token, idClub and isClub in squadPrefs, and with remember on the next start skips the form.
 */
package com.velvenex.misquadclub

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNoSession() {
        val main = startMain()
        login(main, CLUB, "otra")
        waitFor("the error dialog") { sweetDialog()?.isShowing == true }
        assertEquals(main.getString(R.string.error_login), sweetDialog()!!.contentText)
        // A failed login must leave no token in squadPrefs.
        assertNull(squadPrefs().getString("token", null))
    }

    @Test
    fun anEmptyEmailIsRefusedWithoutCallingTheServer() {
        val main = startMain()
        login(main, "", CLUB_PASSWORD)
        // The empty email is caught before any request: the dialog text is checked at once, with
        // no waitFor, and the button stays enabled.
        assertEquals(main.getString(R.string.usuario_password), sweetDialog()!!.contentText)
        assertTrue(main.findViewById<CircularProgressButton>(R.id.ok_button).isEnabled)
    }

    @Test
    fun anAnswerThatComesAfterTheFormIsGoneIsDropped() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val main = screen.get()
        main.findViewById<android.widget.EditText>(R.id.user_edittext).setText(CLUB)
        main.findViewById<android.widget.EditText>(R.id.passwd_edittext).setText(CLUB_PASSWORD)
        main.findViewById<android.view.View>(R.id.ok_button).performClick()
        // The activity is torn down right after the click. Idling afterwards lets the late answer
        // arrive, and no token may be written once the form is gone.
        screen.pause().stop().destroy()
        idle(700)
        settle()
        assertNull(squadPrefs().getString("token", null))
    }

    @Test
    fun theRightAccountOpensTheTeamsAndRememberSkipsTheLoginNextTime() {
        val main = startMain()
        login(main, CLUB, CLUB_PASSWORD, remember = true)
        waitFor("the teams section") { main.supportFragmentManager.findFragmentByTag("teams") != null }
        assertNotNull(squadPrefs().getString("token", null))
        assertEquals("101", squadPrefs().getString("idClub", null))
        assertEquals(1, squadPrefs().getInt("isClub", -1))
        // The password is not kept under Pass, even with remember set.
        assertNull(squadPrefs().getString("Pass", null))

        val next = startMain()
        assertNotNull(next.supportFragmentManager.findFragmentByTag("teams"))
        assertNull(next.supportFragmentManager.findFragmentByTag("login"))
    }
}
