/*
 * Lets the user pick a team, then one of that team's competitions, and lists that competition's
 * matches. onViewCreated fills the team spinner from the teams RestHelper already holds. Picking a
 * team calls cargarSpinnerCompeticion, which either fills the competition spinner or shows a
 * no-competition message. Picking a competition asks RestHelper for the matches, with this
 * fragment as listener, and the answer arrives in teamMatchesOK or teamMatchesKO. The host is cast
 * to MainActivity throughout, so the fragment relies on being attached to one.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamMatchesListener
import com.velvenex.misquadclub.model.interfaces.TransMatchListener
import com.velvenex.misquadclub.model.pojos.MatchResponse
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import com.velvenex.misquadclub.model.pojos.TransElement
import com.velvenex.misquadclub.module.adapter.MatchAdapter
import com.velvenex.misquadclub.module.adapter.SpinnerCompAdapter
import com.velvenex.misquadclub.module.adapter.SpinnerTeamAdapter

import es.dmoral.toasty.Toasty

import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 */
class OrganoFragment : Fragment(), ClubRFEBMTeamMatchesListener, TransMatchListener {

    /**
     * Set only in onAttach, and only when the context is an Activity; every later cast to
     * MainActivity goes through this field.
     */
    private var act: Activity? = null
    /**
     * Snapshot of RestHelper's teams taken in onViewCreated; spinner positions index straight into
     * this list.
     */
    private var teams: List<TeamsResponse.Team>? = null
    /**
     * Adapters kept across view recreation: when one already exists it gets a new list through
     * setList instead of being rebuilt.
     */
    private var adapterTeam: SpinnerTeamAdapter? = null
    private var adapterComp: SpinnerCompAdapter? = null
    private var adapter: MatchAdapter? = null
    /**
     * Last requested competition, with teamID below, kept so the retry button in the error dialog
     * can repeat the same request.
     */
    private var competitionID: Long? = null
    private var teamID: Long? = null
    /**
     * Source of the session token, read under key "token" with "" as default for every matches
     * request.
     */
    private var preferencias: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_organo, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Tells MainActivity this section is now showing, before the superclass resumes.
     */
    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_ORGANO)
        super.onResume()
    }

    override fun onPause() {
        // Asks RestHelper to stop the matches request while the fragment is paused.
        RestHelper.getInstance().stopGetTeamMatches()
        super.onPause()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            this.act = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs act, so it relies on onAttach having already run.
        preferencias = (act as MainActivity).getSquadPref()
        teams = RestHelper.getInstance().teams

        if (adapterTeam != null) adapterTeam!!.setList(teams)
        else adapterTeam = SpinnerTeamAdapter(teams)

        requireView().findViewById<Spinner>(R.id.spinnerTeam).adapter = adapterTeam

        // With a null or empty team list, teamSelected is left as it was; otherwise the first team
        // is marked selected before the user chooses.
        val firstTeam = teams?.let { if(it.isNotEmpty()) teams!![0] else null }
        if (firstTeam != null)
            RestHelper.getInstance().teamSelected = firstTeam

        //Configurando Recycler Match events
        val manager = LinearLayoutManager(act)
        manager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.recyclerMatch).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerMatch).setHasFixedSize(true)
        val decoration = DividerItemDecoration(act,
                DividerItemDecoration.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerMatch).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.recyclerMatch).itemAnimator = DefaultItemAnimator()

        //Seleccionando del spinner equipo
        requireView().findViewById<Spinner>(R.id.spinnerTeam).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Position maps to the same index in teams, e.g. position 2 selects teams[2], and the
            // competition spinner is rebuilt for it.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                RestHelper.getInstance().teamSelected = teams!![position]
                cargarSpinnerCompeticion(teams!![position])
            }
        }
    }

    /**
     * Shows the competition spinner for a team that has at least one competition, and otherwise
     * hides it and shows the R.string.not_competition text in txtSad. teamID is updated only in
     * the first case.
     */
    fun cargarSpinnerCompeticion(team: TeamsResponse.Team) {
        val competiciones = team.competiciones
        if (competiciones != null && competiciones.isNotEmpty()) {

            /* Reset team */
            teamID = team.idEquipo

            /* Mostrar spinner competicion */
            requireView().findViewById<RelativeLayout>(R.id.contentNotComp).visibility = View.GONE
            requireView().findViewById<Spinner>(R.id.spinnerComp).visibility = View.VISIBLE

            // The spinner's adapter is reassigned even when the existing adapter is reused, so the
            // spinner picks up the new list.
            if (adapterComp != null)
                adapterComp!!.setList(competiciones)
            else
                adapterComp = SpinnerCompAdapter(competiciones)

            //Cargando spinner de competicion en función del team seleccionado
            requireView().findViewById<Spinner>(R.id.spinnerComp).adapter = adapterComp

            //Selección competición
            requireView().findViewById<Spinner>(R.id.spinnerComp).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Each team selection installs a fresh listener, so it indexes that team's
                // competiciones and sends that team's idEquipo. The loading indicator shows before
                // the request and is hidden in either callback.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
                    /*Obtener los partidos de la competicion seleccionada*/
                    competitionID = competiciones[position].idComp
                    (act as MainActivity).mostrarCargando()
                    RestHelper.getInstance().getTeamMatches(this@OrganoFragment,
                        preferencias!!.getString("token", "")!!,
                        competiciones[position].idComp, team.idEquipo)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }


        } else {
            // Uses act!!, so this branch needs the fragment to be attached.
            requireView().findViewById<TextView>(R.id.txtSad).text =
                act!!.getString(R.string.not_competition)
            requireView().findViewById<RelativeLayout>(R.id.contentNotComp).visibility = View.VISIBLE

            /* Ocultar spinner competicion */
            requireView().findViewById<Spinner>(R.id.spinnerComp).visibility = View.GONE
        }


    }

    /**
     *
     * CALLBACK PARTIDOS
     * */
    override fun teamMatchesOK(listMatch: List<MatchResponse.Match>) {
        (act as MainActivity).ocultarCargando()
        // When an adapter already exists it gets the new list and is reattached; otherwise the
        // first result creates it.
        if (act != null) {
            if (adapter != null){
                adapter!!.setList(listMatch)
                requireView().findViewById<RecyclerView>(R.id.recyclerMatch).adapter = adapter

            }
            else {

                // This fragment is passed as the TransMatchListener, so tapping a match leads to
                // onClickMatchOrgano.
                adapter = MatchAdapter(act!!, listMatch, this)
                requireView().findViewById<RecyclerView>(R.id.recyclerMatch).adapter = adapter

            }

        }
    }

    /**
     * An error equal to "20" shows the R.string.error_sesion warning and loads the login fragment.
     * Any other value, including null, shows an error dialog with a retry button.
     */
    override fun teamMatchesKO(error: String?) {
        (act as MainActivity).ocultarCargando()
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            if(error == "20"){
                Toasty.warning(act!!, act!!.resources.getString(R.string.error_sesion)).show()
                (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_LOGIN)
            } else {

                // The confirm button closes the dialog and repeats the last request; cancel only
                // closes it.
                SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(resources.getString(R.string.error_conectividad))
                        .setConfirmText("Recargar")
                        .setCancelText("Cancelar")
                        .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sDialog: SweetAlertDialog) {
                                sDialog.dismissWithAnimation()
                                // Retries only when both a team and a competition have been
                                // chosen; otherwise the dialog just closes.
                                if (competitionID != null && teamID != null) {
                                    (act as MainActivity).mostrarCargando()
                                    RestHelper.getInstance().getTeamMatches(this@OrganoFragment,
                                            preferencias!!.getString("token", "")!!,
                                            competitionID!!, teamID!!)
                                }
                            }
                        })
                        .show()

            }

        }
    }

    /**
     * CALLBACK ONCLICK PARTIDOS
     */
    override fun onClickMatchOrgano(listTransition: List<TransElement>) {

        (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_MATCH_ORGANO, this, listTransition.toMutableList())
    }
    /**
     * Factory taking no arguments, so every instance starts with empty state and the default
     * constructor.
     */
    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment OrganoFragment.
         */
        @JvmStatic
        fun newInstance() = OrganoFragment()
    }
}
