/*
 * Checks the players section against the stub server: the contents of the rows, a phone call with
 * and without CALL_PHONE, the mail intent and the profile document, including leaving the viewer
 * or failing before the document arrives. Each test logs in through loggedIn and reaches a row
 * through playerRow, which presses the third bottom button and waits for the server's two players.
 */
package com.velvenex.misquadclub

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ClubPlayersTest : AppTest() {

    private fun playerRow(main: MainActivity, position: Int): View {
        main.findViewById<View>(R.id.btn3).performClick()
        val list = viewOf<RecyclerView>(main, R.id.recyclerPlayer)
        // Waiting for exactly two items ensures the server's answer, not an empty first bind, has
        // reached the adapter.
        waitFor("the club's players") { list.adapter?.itemCount == 2 }
        return row(list, position)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun theThirdButtonListsTheClubsPlayersAndCallsOnConfirm() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val main = loggedIn()
        val row = playerRow(main, 0)
        // Titles and descriptions keep the trailing space the adapter adds. Row 0 is the player
        // whose phone and profile the later tests use.
        assertEquals(listOf("Luis Perez ", "Senior ", "24 años", "luis@balonmano.example", "600111222"),
            listOf(R.id.txtTituTeam, R.id.txtDescTeam, R.id.txtDate, R.id.txtMail, R.id.txtPhone).map { text(row, it) })
        // The bottom bar draws the current section's label in colorPrimary and leaves the teams
        // label grey.
        assertEquals(main.getColor(R.color.colorPrimary), main.findViewById<TextView>(R.id.txtPlayer).currentTextColor)
        assertEquals(main.getColor(R.color.grey_black_1000), main.findViewById<TextView>(R.id.txtTeam).currentTextColor)

        row.findViewById<View>(R.id.contentPhone).performClick()
        // With the permission granted, the tap opens MainActivity's confirm dialog, and its button
        // starts the ACTION_CALL checked below.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmCall).performClick()
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:600111222", call.dataString)
    }

    @Test
    fun withoutThePhonePermissionItIsAskedAndARefusalSaysSo() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        val main = loggedIn()
        playerRow(main, 0).findViewById<View>(R.id.contentPhone).performClick()
        // Without the permission, the tap only requests CALL_PHONE and places no call.
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // The rationale flag is set before the denied result is delivered by hand; with that flag
        // set, the denial ends in the error_call toast asserted below.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        main.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.error_call), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theMailOpensAnEmail() {
        val main = loggedIn()
        // Row 1 is the second player; only her address goes into the mailto URI.
        playerRow(main, 1).findViewById<View>(R.id.contentMail).performClick()
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:laura@balonmano.example", mail.dataString)
    }

    @Test
    fun aPlayerOpensHisProfileDocument() {
        val main = loggedIn()
        playerRow(main, 0).findViewById<View>(R.id.imgPlayer).performClick()
        val pager = shownPdf(main, "the profile")
        assertTrue(pageText(pager).contains("LUIS PEREZ"))
    }

    @Test
    fun leavingTheViewerBeforeTheDocumentArrivesKeepsTheListOnScreen() {
        val main = loggedIn()
        playerRow(main, 0).findViewById<View>(R.id.imgPlayer).performClick()
        // Back is pressed once the viewer is resumed but before its download finishes, so its late
        // answer must not push the players section aside.
        waitFor("the viewer") { main.supportFragmentManager.findFragmentByTag("webview")?.isResumed == true }
        main.onBackPressed()
        // settle runs the looper on real time so the late answer lands before the check.
        settle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("players")!!.isResumed)
    }

    @Test
    fun aProfileThatCannotBeDownloadedWarnsAndGoesBack() {
        val main = loggedIn()
        playerRow(main, 1).findViewById<View>(R.id.imgPlayer).performClick()
        // The second player's profile cannot be downloaded from the stub. The toast text is
        // compared literally because the test does not read it from resources.
        waitFor("the warning") { ShadowToast.getTextOfLatestToast() == "No se pudo descargar el Triptico para este equipo." }
        idle()
        // After the warning, the viewer fragment is removed and the players fragment is resumed
        // again.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("webview"))
        assertTrue(main.supportFragmentManager.findFragmentByTag("players")!!.isResumed)
    }
}
