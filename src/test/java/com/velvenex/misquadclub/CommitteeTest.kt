/*
 * Exercises the committee section (btn1): the team and competition spinners, the match list, a
 * match's file with its five stage markers, its report and annex, and sending allegations and
 * appeals as PDFs. committee logs in, can append a made-up team to RestHelper's cached teams
 * before the section reads them, and waits for a given number of matches. openMatch then taps a
 * row and waits for the file's result view. serverMatches queries the stub directly so a test can
 * confirm what an upload stored, and answerPermissionRequest delivers a runtime permission answer
 * to the activity.
 */
package com.velvenex.misquadclub

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.google.gson.Gson
import com.mikepenz.iconics.view.IconicsTextView
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.pojos.MatchResponse
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.velvenex.misquadclub.module.adapter.MatchAdapter
import com.velvenex.misquadclub.module.fragment.MatchOrganoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class CommitteeTest : AppTest() {

    /** MainActivity on the committee section, with the matches of the team at [team] listed. */
    private fun committee(team: Int = 0, matches: Int = 3, extra: TeamsResponse.Team? = null): MainActivity {
        val main = loggedIn()
        waitFor("the teams") { RestHelper.getInstance().teams != null }
        // The extra team must be appended after the teams arrive and before btn1 opens the
        // section, so the spinner is built from the longer list.
        if (extra != null) RestHelper.getInstance().teams = RestHelper.getInstance().teams!! + extra
        main.findViewById<View>(R.id.btn1).performClick()
        // Selecting a position loads that team's matches; the default count of 3 matches team 0.
        viewOf<Spinner>(main, R.id.spinnerTeam).setSelection(team)
        waitFor("the matches") { main.findViewById<RecyclerView>(R.id.recyclerMatch).adapter?.itemCount == matches }
        return main
    }

    private fun matchRow(main: MainActivity, position: Int) = row(main.findViewById(R.id.recyclerMatch), position)

    private fun openMatch(main: MainActivity, position: Int): MainActivity {
        matchRow(main, position).findViewById<View>(R.id.contentMatch).performClick()
        viewOf<View>(main, R.id.txtResultado)
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * A stage counts as lit only when its icon is drawn in colorPrimary; any other colour counts
     * as off.
     */
    private fun lit(main: MainActivity, id: Int) =
        main.findViewById<IconicsTextView>(id).currentTextColor == main.getColor(R.color.colorPrimary)

    /** The team's matches in the competition, as the server now has them. */
    private fun serverMatches(teamId: Long, competitionId: Long): List<MatchResponse.Match> {
        // Builds the same form fields the tests expect the app to send: the stored token, isClub=1
        // and the two ids. The !! fails the test if no session token was saved.
        val form = FormBody.Builder().add("token", squadPrefs().getString("token", null)!!).add("isClub", "1")
            .add("teamID", teamId.toString()).add("competitionID", competitionId.toString()).build()
        val request = Request.Builder().url("https://handball.club-service.example/wsClub/getTeamMatches").post(form).build()
        // A blocking call on the test thread, outside the app, so the stub's stored state is read
        // as it is now.
        val json = OkHttpClient().newCall(request).execute().body()!!.string()
        return Gson().fromJson(json, MatchResponse::class.java).matches
    }

    /** Answers the permission request that the activity made last, as the user would. */
    private fun answerPermissionRequest(main: MainActivity, result: Int) {
        // Robolectric records requestPermissions as an activity started for result, so its intent
        // carries the requested names.
        val request = shadowOf(main).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Every name gets the same result; for example, two names with PERMISSION_DENIED give [-1,
        // -1].
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
    }

    @Test
    fun theTeamsSpinnerLoadsEachTeamsMatchesAndABeachMatchShowsItsSets() {
        val main = committee()
        assertEquals(4, main.findViewById<Spinner>(R.id.spinnerTeam).adapter.count)
        // Position 0 makes team 11 the selected team on RestHelper, and that team offers two
        // competitions.
        assertEquals(11L, RestHelper.getInstance().teamSelected!!.idEquipo)
        assertEquals(2, main.findViewById<Spinner>(R.id.spinnerComp).adapter.count)

        main.findViewById<Spinner>(R.id.spinnerTeam).setSelection(2)
        waitFor("the beach match") { main.findViewById<RecyclerView>(R.id.recyclerMatch).adapter?.itemCount == 1 }
        val row = matchRow(main, 0)
        // A beach match shows set scores. Its unplayed third set shows "-" on both sides, and the
        // sets stand at 1 to 1.
        assertEquals(listOf("21", "15", "-", "18", "21", "-", "1", "1"),
            listOf(R.id.set1Local, R.id.set2Local, R.id.set3Local, R.id.set1Vis, R.id.set2Vis, R.id.set3Vis,
                R.id.setLocalResult, R.id.setVisResult).map { row.findViewById<TextView>(it).text.toString() })

        // A row that showed a local win, bound again to a visitors' win, marks only the visitors.
        main.findViewById<Spinner>(R.id.spinnerTeam).setSelection(0)
        waitFor("the matches") { main.findViewById<RecyclerView>(R.id.recyclerMatch).adapter?.itemCount == 3 }
        val list = main.findViewById<RecyclerView>(R.id.recyclerMatch)
        // Rebinding by hand reuses the holder just drawn for position 0. A typeface left over from
        // the local win would stay unless the adapter resets both names.
        val won = matchRow(main, 0)
        (list.adapter as MatchAdapter).onBindViewHolder(list.getChildViewHolder(won) as MatchAdapter.MatchHolder, 2)
        assertNotEquals(won.findViewById<TextView>(R.id.txtVisName).typeface, won.findViewById<TextView>(R.id.txtLocalName).typeface)
    }

    @Test
    fun aTeamWithNoCompetitionSaysSoAndAFailedLoadOffersToRetry() {
        // Built locally with one competition so the app has ids to request; the stub server does
        // not know this team.
        val unknown = TeamsResponse.Team().apply {
            idEquipo = 999
            competiciones = listOf(TeamsResponse.Competition().apply { idComp = 1 })
        }
        val main = committee(extra = unknown)
        // The team at position 3 leads to the no-competition notice, and the competition spinner
        // is hidden.
        main.findViewById<Spinner>(R.id.spinnerTeam).setSelection(3)
        idle(100)
        assertEquals(main.getString(R.string.not_competition), text(main, R.id.txtSad))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contentNotComp).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.spinnerComp).visibility)

        // Position 4 is the appended team 999. Loading its matches fails, so the Recargar dialog
        // appears.
        main.findViewById<Spinner>(R.id.spinnerTeam).setSelection(4)
        waitFor("the retry dialog") { sweetDialog()?.confirmText == "Recargar" }
        // The competition spinner may ask twice; the later answer lands before the test ends.
        settle()
    }

    @Test
    fun aMatchFileShowsTheResultAndLightsItsStagesAndTheReportOpensInTheWebView() {
        val main = openMatch(committee(), 0)
        // Row 0 is match 9001, the match that the report URL and the allegation test below refer
        // to.
        assertEquals("28:25", text(main, R.id.txtResultado))
        assertEquals("Senior Masculino ", text(main, R.id.txtNombreLocal))
        assertEquals("Balonmano Vecino ", text(main, R.id.txtNombreVis))
        assertEquals("14/11/2026 18:00", text(main, R.id.txtFehcaPartido))
        // Only the first two of the five stages are lit for this file.
        assertEquals(listOf(true, true, false, false, false),
            listOf(R.id.iconCircle1, R.id.iconCircle2, R.id.iconCircle3, R.id.iconCircle4, R.id.iconCircle5).map { lit(main, it) })

        main.findViewById<View>(R.id.contentActa).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contentWeb).visibility)
        // The report is loaded into the WebView inside the section, which becomes visible.
        assertEquals("https://rfebm.com/competiciones/acta_formal_playa.php?id_partido=9001",
            shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // Both flags set but no dates still gives false for both, so the flags alone do not make a
        // stage valid.
        val undated = MatchResponse.Match().apply { allow_alegar = true; allow_apelar = true }
        assertEquals(listOf(false, false), listOf(undated.isAlegarValid(), undated.isApelarValid()))
    }

    @Test
    fun aClosedFileLightsEveryStageAndABeachMatchShowsItsAnnex() {
        // Row 2 is a closed file: all five markers and the last connecting line are drawn in
        // colorPrimary.
        val main = openMatch(committee(), 2)
        assertTrue(listOf(R.id.iconCircle1, R.id.iconCircle2, R.id.iconCircle3, R.id.iconCircle4, R.id.iconCircle5).all { lit(main, it) })
        assertEquals(main.getColor(R.color.colorPrimary), (main.findViewById<View>(R.id.line5).background as android.graphics.drawable.ColorDrawable).color)
        // The appeal's description is the txt_gen_documento template filled with the document's
        // date and time.
        assertEquals(main.getString(R.string.txt_gen_documento, "25/10/2026 12:00"), text(main, R.id.txtDescApelacion))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iconActApe).visibility)
        main.findViewById<View>(R.id.contentApelaciones).performClick()
        assertTrue(pageText(shownPdf(main, "the appeal")).contains("Apelacion al partido 9003"))

        // Back returns to the list, where the spinner is switched to the beach team (position 2).
        main.onBackPressed()
        viewOf<Spinner>(main, R.id.spinnerTeam).setSelection(2)
        waitFor("the beach match") { main.findViewById<RecyclerView>(R.id.recyclerMatch).adapter?.itemCount == 1 }
        openMatch(main, 0)
        // For a beach match, the report card becomes the annex and shows the match's note.
        assertEquals(main.getString(R.string.anexo_acta), text(main, R.id.txtTituActa))
        assertEquals("Partido interrumpido por viento en el tercer set.", text(main, R.id.txtDescActa))
    }

    @Test
    fun anAllegationIsWrittenSentAsAPdfAndLinkedOnTheMatch() {
        val main = openMatch(committee(), 0)
        main.findViewById<View>(R.id.contentAlegaciones).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.contentInsert).visibility)
        main.findViewById<EditText>(R.id.editInsert).setText("El acta no recoge la exclusion del minuto 40")
        main.findViewById<View>(R.id.btnEnviarInsert).performClick()
        // Sending writes the text into envio.pdf in the app_name folder on external storage,
        // uploads it, and ends in the insert_doc toast.
        waitFor("the confirmation") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.insert_doc) }
        idle()
        // After a successful send the match file itself stays on screen.
        assertTrue(main.supportFragmentManager.findFragmentByTag("organo")!!.isResumed)

        val pdf = File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/envio.pdf")
        assertTrue(PdfTextExtractor.getTextFromPage(PdfReader(pdf.path), 1).contains("exclusion del minuto 40"))
        // Match 9001 is listed under team 11 and competition 501. The stored allegation is a PDF
        // link with type 1.
        val match = serverMatches(11, 501).first { it.id == 9001L }
        assertTrue(match.recurso_comp!!.endsWith(".pdf"))
        assertEquals(1, match.tipo_recurso_comp)
    }

    @Test
    fun anAllegationThatCannotBeWrittenSaysSo() {
        val main = openMatch(committee(), 0)
        // A folder where the PDF is to be written makes the write fail.
        val blocked = File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name) + "/envio.pdf").apply { delete(); mkdirs() }
        (main.supportFragmentManager.findFragmentByTag("matchOrgano") as MatchOrganoFragment).generarPdf(true, true)
        // generarPdf is called directly, with no text entry, while a folder sits where the file
        // should go. The failed write ends in error_write, and the folder is deleted afterwards so
        // other tests can write the file.
        assertEquals(main.getString(R.string.error_write), ShadowToast.getTextOfLatestToast())
        blocked.delete()
    }

    @Test
    fun aFailedAppealIsSentAgainFromTheRetryDialog() {
        // Row 1 is match 9002, which already has an allegation, so tapping the allegation card
        // shows that PDF instead of the text entry.
        val main = openMatch(committee(), 1)
        val selected = RestHelper.getInstance().matchSelected!!
        main.findViewById<View>(R.id.contentAlegaciones).performClick()
        val pager = shownPdf(main, "the allegation")
        assertTrue(pageText(pager).contains("Alegacion al partido 9002"))
        main.findViewById<View>(R.id.btnCerrarPdf).performClick()

        main.findViewById<View>(R.id.contentApelaciones).performClick()
        main.findViewById<EditText>(R.id.editInsert).setText("Recurso de apelacion")
        // The server refuses a document for a match it does not know.
        selected.id = 0
        main.findViewById<View>(R.id.btnEnviarInsert).performClick()
        // The failed upload shows the Recargar dialog rather than a toast.
        waitFor("the retry dialog") { sweetDialog()?.confirmText == "Recargar" }

        // Restoring the id before confirming makes the retry upload for 9002 without asking for
        // the text again.
        selected.id = 9002
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        waitFor("the confirmation") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.insert_doc) }
        val match = serverMatches(11, 501).first { it.id == 9002L }
        assertTrue(match.recurso_apel!!.endsWith(".pdf"))
        // Appeals are stored with type 2 and allegations with type 1.
        assertEquals(2, match.tipo_recurso_apel)
        idle()
        openMatch(main, 1)
        // Reopening the file reads the refreshed match, so the description carries the new
        // appeal's date formatted by formatFechaHora.
        assertEquals(main.getString(R.string.txt_gen_documento, match.formatFechaHora(match.fecha_recurso_apel)), text(main, R.id.txtDescApelacion))
    }

    @Test
    fun aCommitteeDocumentIsShownWithTheStoragePermission() {
        val main = openMatch(committee(), 1)
        // freshState granted storage access, so the resolution is downloaded and shown at once.
        main.findViewById<View>(R.id.contentRes).performClick()
        val pager = shownPdf(main, "the resolution")
        assertEquals(main.getString(R.string.res_competicion), text(main, R.id.txtTituPdf))
        assertTrue(pageText(pager).contains("Resolucion del comite de competicion"))

        // Leaving before the next document arrives keeps the list on screen.
        main.findViewById<View>(R.id.contentRes).performClick()
        // A second tap followed straight away by back: the late document must not replace the
        // organo section.
        main.onBackPressed()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("organo")!!.isResumed)
    }

    @Test
    fun withoutTheStoragePermissionItIsAskedAndTheAnswerDecides() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openMatch(committee(), 1)
        // Opening the file requests storage access, and this first request is refused while no
        // rationale is due.
        answerPermissionRequest(main, PackageManager.PERMISSION_DENIED)

        main.findViewById<View>(R.id.contentRes).performClick()
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        answerPermissionRequest(main, PackageManager.PERMISSION_DENIED)
        // With a rationale due, refusing after a tap on the resolution ends in the error_write
        // toast.
        assertEquals(main.getString(R.string.error_write), ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.contentRes).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission is granted in the shadow application and in the delivered result, and the
        // pending resolution then reaches the viewer.
        answerPermissionRequest(main, PackageManager.PERMISSION_GRANTED)
        shownPdf(main, "the resolution")
    }
}
