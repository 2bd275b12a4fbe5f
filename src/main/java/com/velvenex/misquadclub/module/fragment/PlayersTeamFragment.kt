/*
 * Shows the players of the team held in RestHelper's teamSelected, with the club image and team
 * names as a header. onViewCreated sets up the list, shows a loading indicator and asks RestHelper
 * for the members, passing this fragment as the listener. The answer comes back through
 * teamPlayerOK, which fills or refreshes the adapter and its sticky headers, or through
 * teamPlayersKO, which goes to login or offers a retry. onPause stops the request.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pedant.SweetAlert.SweetAlertDialog

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamPlayerListener
import com.velvenex.misquadclub.model.pojos.TeamPlayerResponse
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import com.velvenex.misquadclub.module.adapter.TeamPlayerAdapter

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_players_team.view.*

class PlayersTeamFragment : Fragment(), ClubRFEBMTeamPlayerListener {

    // Copied from RestHelper in onViewCreated. Its idEquipo is sent with the first member request
    // and with every retry from the error dialog.
    private var team: TeamsResponse.Team? = null
    private var preferencias: SharedPreferences? = null
    private var act: Activity? = null
    // Stays null until the first successful response. After that it is reused, and each later
    // response only swaps its list.
    private var adapter: TeamPlayerAdapter? = null
    // Always rebuilt from the current adapter right after the adapter gets its list, so the sticky
    // headers are built from the data on screen.
    private var decor: StickyRecyclerHeadersDecoration? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_players_team, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_PLAYERS_TEAM)

        super.onResume()
    }

    override fun onPause() {
        // Stops the member request started in onViewCreated or from the retry dialog.
        RestHelper.getInstance().stopGetTeamMembers()


        super.onPause()
    }



    override fun onAttach(ctx: Context?) {
        super.onAttach(ctx)

        // Only an Activity context is kept. Otherwise act stays null, which both callbacks check
        // before touching the screen.
        if (ctx is Activity) {
            act = ctx
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        preferencias = (act as MainActivity).getSquadPref()

        // With no selected team there is nothing to list or request, so the fragment goes back
        // instead.
        if (RestHelper.getInstance().teamSelected != null) {
            team = RestHelper.getInstance().teamSelected

            val manager = LinearLayoutManager(act)
            manager.orientation = LinearLayoutManager.VERTICAL
            requireView().recyclerPlayersTeam.layoutManager = manager
            requireView().recyclerPlayersTeam.setHasFixedSize(true)
            val decoration = DividerItemDecoration(act, LinearLayoutManager.VERTICAL)
            requireView().recyclerPlayersTeam.addItemDecoration(decoration)
            requireView().recyclerPlayersTeam.itemAnimator = DefaultItemAnimator()

            val requests = GlideApp.with(act!!)
            // The club image URL is read from preferences with an empty default. If the load
            // fails, the default_team drawable is shown instead.
            requests.load(preferencias!!.getString("urlClub", ""))
                .circleCrop()
                .error(GlideApp.with(act!!).load(R.drawable.default_team))
                .into(requireView().imgTeam)

            requireView().txtTituTeam.text = ConstantHelper.capitalize(team!!.nombreEquipo)
            requireView().txtDescTeam.text = ConstantHelper.capitalize(team!!.subcategoria)

            (act as MainActivity).mostrarCargando()
            // The loading indicator shown just above is hidden by whichever callback answers. The
            // token is null when preferences hold none.
            RestHelper.getInstance().getTeamMembers(this, preferencias!!.getString("token",null), team!!.idEquipo)
        } else {
            (act as MainActivity).onBackPressed()
        }

    }

    companion object{
        @JvmStatic
        fun newInstance (): PlayersTeamFragment = PlayersTeamFragment()
    }

    override fun teamPlayerOK(listPlayer: List<TeamPlayerResponse.Player>) {
        (act as MainActivity).ocultarCargando()


        if (act != null) {
            // On a repeat response the old sticky decoration is removed before a new one is added.
            // Without this, a second header decoration would be drawn over the list.
            if (adapter != null) {
                requireView().recyclerPlayersTeam.removeItemDecoration(decor!!)
                adapter!!.setList(listPlayer.toMutableList())
                requireView().recyclerPlayersTeam.adapter = adapter
                decor = StickyRecyclerHeadersDecoration(adapter)
                requireView().recyclerPlayersTeam.addItemDecoration(decor!!)
            } else {
                adapter = TeamPlayerAdapter(act!!, listPlayer.toMutableList())
                requireView().recyclerPlayersTeam.adapter = adapter
                decor = StickyRecyclerHeadersDecoration(adapter)
                requireView().recyclerPlayersTeam.addItemDecoration(decor!!)
            }
        }
    }

    override fun teamPlayersKO(error: String?) {
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            // The value "20" takes its own path: an error_sesion warning, then the login fragment.
            // Any other value, null included, opens the retry dialog.
            if (error == "20") {
                Toasty.warning(act!!, act!!.resources.getString(R.string.error_sesion)).show()
                (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_LOGIN)
            } else {
                SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Error")
                    .setContentText(resources.getString(R.string.error_conectividad))
                    .setConfirmText("Recargar")
                    .setCancelText("Cancelar")
                    .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                        override fun onClick(dialog: SweetAlertDialog) {
                            dialog.dismissWithAnimation()

                            (act as MainActivity).mostrarCargando()
                            // Inside the anonymous listener, plain this would be the listener
                            // itself, so the fragment is named explicitly. The retry sends the
                            // same token and team again, and its result returns through these
                            // callbacks.
                            RestHelper.getInstance().getTeamMembers(this@PlayersTeamFragment, preferencias!!.getString("token", null), team!!.idEquipo)
                        }
                    })
                    .show()
            }
        }
    }

}
