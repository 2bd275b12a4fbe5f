/*
 * Shows the club's teams in a pull-to-refresh list and opens each team's leaflet or player-license
 * PDF. Team data comes from the RestHelper singleton. onViewCreated starts a request and also
 * takes whatever list the singleton already holds. teamOK writes each new list back into the
 * singleton before redrawing, so a new instance of the fragment can draw from it at once. The
 * TeamAdapter calls back through ShowTripticoOrLicensesListener: leaflets are downloaded with
 * ParsePdf and shown in the inline pager, while licenses open in DocumentActivity. Every path
 * casts act to MainActivity, so the fragment only works inside that activity.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.artifex.mupdf.viewer.DocumentActivity
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamListener
import com.velvenex.misquadclub.model.interfaces.ShowTripticoOrLicensesListener
import com.velvenex.misquadclub.model.pojos.PdfClassParse
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import com.velvenex.misquadclub.model.rest.ParsePdf
import com.velvenex.misquadclub.module.adapter.TeamAdapter

import es.dmoral.toasty.Toasty
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter

import java.io.File

import kotlin.Pair

import kotlinx.android.synthetic.main.fragment_team.*

class TeamFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ClubRFEBMTeamListener, ShowTripticoOrLicensesListener {

    // region Club Variables

    var act: Activity? = null
    // Set in onViewCreated from MainActivity's getSquadPref; every later !! on it assumes
    // onViewCreated has already run.
    var preferencias: SharedPreferences? = null

    // Stays null until the singleton or teamOK supplies a list; while it is null, drawTeams draws
    // nothing at all.
    private var teams: List<TeamsResponse.Team>? = null
    // Created on the first draw that has a list, then kept for later draws, which only swap its
    // contents.
    private var adapterTeam: TeamAdapter? = null

    // endregion


    // region Inicialización

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team, container, false)
    }

    // act is only set when the context is an Activity, so it stays null otherwise.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            this.act = context
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.preferencias = (act as MainActivity).getSquadPref()
        (act as MainActivity).mostrarCargando()
        // The request is asynchronous; its result arrives in teamOK or teamKO. A missing token is
        // sent as null, and isClub defaults to 1.
        RestHelper.getInstance().getTeamsByClub(
            this,
            preferencias!!.getString("token", null),
            preferencias!!.getInt("isClub", 1)
        )
        // Read right after the request starts, this is the list from an earlier response, if any,
        // so the screen has something to show while the new request runs. On a first launch it is
        // still null.
        teams = RestHelper.getInstance().teams

        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeResources(
            R.color.colorAccent,
            R.color.colorPrimary,
            R.color.colorPrimaryDark
        )
    }

    // The section is set before super.onResume, and the list is redrawn every time the fragment
    // comes back.
    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_TEAMS)
        super.onResume()
        drawTeams()

    }

    private fun drawTeams() {
        if (teams != null) {
            val mLayoutManager = LinearLayoutManager(act)
            mLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerTeam.layoutManager = mLayoutManager
            recyclerTeam.setHasFixedSize(true)
            val dividerItemDecoration = DividerItemDecoration(act, LinearLayoutManager.VERTICAL)
            // One divider is enough, however often the list is drawn.
            if (recyclerTeam.itemDecorationCount == 0)
                recyclerTeam.addItemDecoration(dividerItemDecoration)
            recyclerTeam.itemAnimator = DefaultItemAnimator()


            // The help banner counts its draws. Each draw that finds the flag set writes the count
            // plus one, and the draw that reads 10 also clears the flag. That draw still shows the
            // banner, so it appears on eleven draws (counts 0 to 10). drawTeams runs on resume and
            // on each teamOK, so one visit can count twice.
            if (preferencias!!.getBoolean("mostrarHelpTeam", true)) {
                val cnt = preferencias!!.getInt("mostrarHelpTeamNum", 0)
                val editor = preferencias!!.edit()
                editor.putInt("mostrarHelpTeamNum", (cnt + 1))
                if (cnt >= 10)
                    editor.putBoolean("mostrarHelpTeam", false)
                editor.apply()
                contentHelp.visibility = View.VISIBLE

            } else {
                contentHelp.visibility = View.GONE

            }

            // Confirming the dialog clears the flag for good, and the banner is hidden at once
            // without waiting for the counter.
            contentHelp.setOnClickListener {
                SweetAlertDialog(act, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.titu_help))
                    .setContentText(getString(R.string.desc_help))
                    .setConfirmText(getString(R.string.eliminar))
                    .setCancelText(getString(R.string.cancelar))
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        preferencias!!.edit().putBoolean("mostrarHelpTeam", false).apply()
                        contentHelp.visibility = View.GONE
                    }
                    .setCancelClickListener { sDialog -> sDialog.dismissWithAnimation() }
                    .show()

            }
            // The adapter gets a fresh mutable copy and is set on the RecyclerView again, because
            // after the view is rebuilt the old adapter is no longer attached to the new
            // RecyclerView.
            if (adapterTeam != null) {
                adapterTeam!!.setList(teams?.toMutableList())
                recyclerTeam.adapter = adapterTeam
            } else {
                // An unset urlClub reaches the adapter as an empty string.
                adapterTeam = TeamAdapter(act!!, teams!!.toMutableList(), preferencias!!.getString("urlClub", ""), this)
                recyclerTeam.adapter = adapterTeam

            }
        }
    }

    override fun onPause() {
        // Called on every pause. Resuming does not send the request again, because onResume only
        // redraws the list already held.
        RestHelper.getInstance().stopGetTeamByClub()
        super.onPause()
    }

    // endregion


    // region Equipos

    override fun onRefresh() {

        (act as MainActivity).mostrarCargando()
        // Same arguments as onViewCreated; the token is read from a fresh getSquadPref call rather
        // than from preferencias.
        RestHelper.getInstance().getTeamsByClub(
            this,
            (act as MainActivity).getSquadPref().getString("token", null),
            preferencias!!.getInt("isClub", 1)
        )
    }



    override fun teamOK(teams: List<TeamsResponse.Team>) {
        (act as MainActivity).ocultarCargando()
        // Storing the list in the singleton first is what lets the next onViewCreated start from
        // this response.
        RestHelper.getInstance().teams = teams
        this.teams = teams
        // The pull-to-refresh spinner is only cleared when this response came from a swipe.
        if (swipeRefresh.isRefreshing)
            swipeRefresh.isRefreshing = false
        drawTeams()

    }


    override fun teamKO(error: String?) {
        (act as MainActivity).ocultarCargando()
        // A failed pull to refresh ends its spinner too.
        swipeRefresh?.isRefreshing = false

        if (act != null) {
            (act as MainActivity).ocultarCargando()
            // An error equal to "20" shows the error_sesion warning and switches to the login
            // fragment. Any other value, including null, shows a dialog whose confirm sends the
            // same request again, while cancel leaves the current list as it is.
            if (error == "20") {
                Toasty.warning(act!!, act!!.resources.getString(R.string.error_sesion)).show()
                (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_LOGIN)
            } else {
                SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Error")
                    .setContentText(resources.getString(R.string.error_conectividad))
                    .setConfirmText("Recargar")
                    .setCancelText("Cancelar")
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        (act as MainActivity).mostrarCargando()
                        RestHelper.getInstance().getTeamsByClub(
                            this, preferencias!!.getString("token", null), preferencias!!.getInt("isClub", 1)
                        )
                    }
                    .show()
            }
        }
    }

    // endregion


    // region Documentos - Trípticos y Licencias

    override fun showTriptico(team: TeamsResponse.Team) {
        // Teams in national competitions choose the leaflet in a dialog: confirm loads the
        // regional one and cancel loads the national one. Other teams go straight to the regional
        // one.
        if (team.playsInNationalCompetitions()) {
            SweetAlertDialog(act, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.triptico_dialog_title))
                    .setContentText(getString(R.string.triptico_dialog_description))
                    .setConfirmText(getString(R.string.regional_triptico_button))
                    .setCancelText(getString(R.string.national_triptico_button))
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        loadTriptico(false, team)
                    }.setCancelClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        loadTriptico(true, team)
                    }.show()
        } else {
            loadTriptico(false, team)
        }
    }

    private fun loadTriptico(isNational: Boolean, team: TeamsResponse.Team) {
        contentPdf.visibility = View.VISIBLE
        txtTituPdf.text = getString(if (isNational) R.string.national_triptico else R.string.regional_triptico) // Regional por defecto.
        waterMarkImageView.visibility = View.GONE
        pdfLoadingIndicatorView.visibility = View.VISIBLE

        pdfLoadingIndicatorView.show()
        var enlace = if (isNational) team.tripticoNacional else team.triptico
        enlace = if (enlace!!.startsWith("http")) enlace else "https:$enlace"
        enlace = if (enlace.startsWith("http:")) enlace.replace("http:", "https:") else enlace

        // A fixed copy of the link for the download button's listener.
        val finalUrl = enlace
        val pdfParse = PdfClassParse(enlace, act!!)

        btnDescargarPdf.visibility = View.VISIBLE

        object: ParsePdf() {
            override fun onPostExecute(res: Pair<File?, String?>) {
                super.onPostExecute(res)
                // Nothing is shown when the user has left the screen before the download ended.
                if (view == null) return
                // Success needs a file and no message. Any other pair only shows the no-document
                // text, and the pager keeps whatever it held before.
                if (res.first != null && res.second == null){
                    txtNotDocument.visibility = View.GONE
                    pdfViewPager.adapter= PDFPagerAdapter(act, res.first!!.absolutePath)
                    contentPdf.visibility = View.VISIBLE
                }
                else{
                    txtNotDocument.visibility = View.VISIBLE
                }
                // The spinner is hidden on success and on failure alike.
                if (pdfLoadingIndicatorView!=null){
                    pdfLoadingIndicatorView.hide()
                    pdfLoadingIndicatorView.visibility=View.GONE
                }
            }
        }.execute(pdfParse)

        // The listener is replaced on each load, so the button always opens the URL of the last
        // leaflet requested, handing the URL rather than the downloaded file to any app that
        // handles ACTION_VIEW.
        btnDescargarPdf.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(finalUrl)
            act!!.startActivity(intent)

        }

        // Closing only hides the panel; the pager keeps its adapter until the next leaflet loads.
        btnCerrarPdf.setOnClickListener {
            contentPdf.visibility = View.GONE

        }
    }

    override fun showPlayerLicenses(team: TeamsResponse.Team) {
        // The choice works as in showTriptico. The national option also needs isNationalEnabled;
        // otherwise an information dialog is shown and nothing is downloaded.
        if (team.playsInNationalCompetitions()) {
            SweetAlertDialog(act, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText(getString(R.string.licenses_dialog_title))
                    .setContentText(getString(R.string.licenses_dialog_description))
                    .setConfirmText(getString(R.string.regional_triptico_button))
                    .setCancelText(getString(R.string.national_triptico_button))
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        loadLicenses(false, team)
                    }.setCancelClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                        if (team.isNationalEnabled()) {
                            loadLicenses(true, team)
                        } else {
                            SweetAlertDialog(act, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(getString(R.string.national_not_enabled_title))
                                    .setContentText(getString(R.string.national_not_enabled_description))
                                    .setConfirmText(getString(R.string.ok))
                                    .show()
                        }
                    }.show()
        } else {
            loadLicenses(false, team)
        }
    }

    // Unlike loadTriptico, this never shows contentPdf; the downloaded file opens in a separate
    // DocumentActivity.
    private fun loadLicenses(isNational: Boolean, team: TeamsResponse.Team) {
        pdfLoadingIndicatorView.visibility = View.VISIBLE
        pdfLoadingIndicatorView.show()
        val teamId = team.idEquipo
        val teamSeasonId = team.id_temporada
        // A missing token becomes an empty string, so the request still carries an empty token
        // parameter.
        val token = (act as MainActivity).getSquadPref().getString("token"
                , "")
        // Team id, season id and token are query parameters; the national version only adds nac=1.
        val licensesUrl = if (isNational)
            "https://clubs-portal.example/imprimir_carnet.php?id_equipo=" + teamId.toString() + "&id_temporada=" + teamSeasonId.toString() + "&token=" + token + "&nac=1"
        else
            "https://clubs-portal.example/imprimir_carnet.php?id_equipo=" + teamId.toString() + "&id_temporada=" + teamSeasonId.toString() + "&token=" + token

        if (act != null) {
            (act as MainActivity).mostrarCargando()
            val pdfParse = PdfClassParse(licensesUrl, act!!)
            object : ParsePdf() {
                override fun onPostExecute(res: Pair<File?, String?>) {
                    super.onPostExecute(res)
                    // The result is used only while the fragment is still attached to its
                    // activity. The spinner is touched only while the view still exists, because
                    // the user may have left the screen during the download.
                    if (act != null) {
                        (act as MainActivity).ocultarCargando()
                        if (view != null) {
                            pdfLoadingIndicatorView.hide()
                            pdfLoadingIndicatorView.visibility = View.GONE
                        }

                        // The file is opened through a file Uri. On failure the toast shows the
                        // message from ParsePdf, or the built-in text when there is none.
                        if (res.first != null) {
                            val intent = Intent(act, DocumentActivity::class.java)
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.fromFile(res.first)
                            startActivity(intent)
                        } else {
                            Toast.makeText(act!!, res.second ?: "Ha ocurrido un error obteniendo sus licencias. Póngase en contacto con support@helpdesk.example para solucionar su problema cuanto antes.", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }.execute(pdfParse)
        }
    }

    // endregion

    companion object {

        /**
         * Takes no arguments; everything the fragment needs is read later from MainActivity and
         * its preferences.
         */
        @JvmStatic
        fun newInstance(): TeamFragment {
            return TeamFragment()
        }
    }
}
