/*
 * Covers the documents reached from a team row: the triptych and the player licences. Clicking an
 * icon asks in a dialog which variant is wanted. The triptych is shown in-app in a PDF pager with
 * download and close buttons, while licences open in DocumentActivity. Missing or refused
 * documents show txtNotDocument, an information dialog or a toast with the code.
 */
package com.velvenex.misquadclub

import android.content.Intent
import android.view.View
import com.artifex.mupdf.viewer.DocumentActivity
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.module.fragment.TeamFragment
import es.voghdev.pdfviewpager.library.PDFViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TeamDocumentsTest : AppTest() {

    @Test
    fun theTriptychIsDownloadedAndShownAndCanBeOpenedInTheBrowser() {
        val main = loggedIn()
        teamRow(main, 0).findViewById<View>(R.id.imgTripNacional).performClick()
        // Confirm gives the autonomico triptych; cancel gives the nacional one, as the second test
        // shows.
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        val pager = shownPdf(main, "the triptych")
        assertEquals(1, pager.adapter!!.count)
        assertTrue(pageText(pager).contains("Triptico autonomico"))
        assertEquals(View.GONE, main.findViewById<View>(R.id.txtNotDocument).visibility)

        main.findViewById<View>(R.id.btnDescargarPdf).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The download button opens the document's URL in the browser, not the local copy shown in
        // the pager.
        assertEquals("https://docs.club-service.example/docs/triptico-11.pdf", browser.dataString)
        main.findViewById<View>(R.id.btnCerrarPdf).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.contentPdf).visibility)

        // Leaving before the next triptych arrives keeps the new section on screen.
        teamRow(main, 0).findViewById<View>(R.id.imgTripNacional).performClick()
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        main.findViewById<View>(R.id.btn1).performClick()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("organo")!!.isResumed)
    }

    @Test
    fun theNationalTriptychIsFetchedOverHttpsAndAMissingOneSaysSo() {
        val main = loggedIn()
        teamRow(main, 0).findViewById<View>(R.id.imgTripNacional).performClick()
        sweetDialog()!!.findViewById<View>(R.id.cancel_button).performClick()
        val pager = shownPdf(main, "the national triptych")
        assertTrue(pageText(pager).contains("Triptico nacional"))

        val fragment = main.supportFragmentManager.findFragmentByTag("teams") as TeamFragment
        // teams[3] has no triptych. Calling showTriptico directly on the fragment must end with
        // txtNotDocument shown.
        fragment.showTriptico(RestHelper.getInstance().teams!![3])
        waitFor("the missing document") { main.findViewById<View>(R.id.txtNotDocument).visibility == View.VISIBLE }
    }

    @Test
    fun theLicencesOpenInTheDocumentViewer() {
        val main = loggedIn()
        teamRow(main, 0).findViewById<View>(R.id.imgPlayerLicenses).performClick()
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the licences") { shadowOf(main).peekNextStartedActivity() != null }
        val viewer = shadowOf(main).nextStartedActivity
        assertEquals(DocumentActivity::class.java.name, viewer.component!!.className)

        // The viewer is built from the started intent so that it loads the same PDF. Its content
        // is the pager itself, the first child of android.R.id.content.
        val document = Robolectric.buildActivity(DocumentActivity::class.java, viewer).setup().get()
        val pager = document.window.decorView.findViewById<View>(android.R.id.content).let {
            (it as android.view.ViewGroup).getChildAt(0) as PDFViewPager
        }
        val text = pageText(pager)
        assertTrue(text.contains("Licencias autonómicas - SENIOR MASCULINO"))
        assertTrue(text.contains("LUIS PEREZ"))
    }

    @Test
    fun nationalLicencesOfATeamNotEnabledShowTheInformationInstead() {
        val main = loggedIn()
        // Team 1 is not enabled for national licences, so choosing them shows the
        // national_not_enabled_title dialog and starts no viewer.
        teamRow(main, 1).findViewById<View>(R.id.imgPlayerLicenses).performClick()
        sweetDialog()!!.findViewById<View>(R.id.cancel_button).performClick()
        idle()
        assertEquals(main.getString(R.string.national_not_enabled_title), sweetDialog()!!.titleText)
        assertEquals(null, shadowOf(main).peekNextStartedActivity())
    }

    @Test
    fun aRefusedLicenceDownloadShowsItsMessage() {
        val main = loggedIn()
        // An unknown token makes the licence download fail, and the toast shows the response code
        // as RC: 404.
        squadPrefs().edit().putString("token", "caducado").apply()
        teamRow(main, 0).findViewById<View>(R.id.imgPlayerLicenses).performClick()
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "RC: 404" }
    }
}
