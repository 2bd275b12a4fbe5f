/*
 * Loads the club's players from RestHelper once the view exists and shows them in a RecyclerView,
 * keeping one adapter across reloads. The fragment is both the REST callback (playersOK/playersKO)
 * and the row click listener, and it shows and hides MainActivity's loading indicator around each
 * request. The callbacks act only once onAttach has stored an activity. The session token read
 * from MainActivity's preferences goes with the first request and with each retry.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pedant.SweetAlert.SweetAlertDialog

import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMPlayersListener
import com.velvenex.misquadclub.model.interfaces.PlayerListener
import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse
import com.velvenex.misquadclub.module.adapter.ClubPlayerAdapter

import es.dmoral.toasty.Toasty

/**
 * The club's players (section 4). A row's phone goes through MainActivity's CALL_PHONE flow, its
 * mail to an e-mail app, and the player to his profile document in section 6.
 */
class PlayerFragment : Fragment(), ClubRFEBMPlayersListener, PlayerListener {

    /**
     * Set in onAttach only when the context is an Activity; every cast to MainActivity below
     * assumes it is one.
     */
    private var act: Activity? = null
    /**
     * Taken from MainActivity in onViewCreated; it holds the session token that every players
     * request sends.
     */
    private var preferencias: SharedPreferences? = null
    /**
     * Created on the first successful load; later loads pass the new list to setList instead of
     * building another adapter.
     */
    private var adapter: ClubPlayerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onAttach(ctx: Context?) {
        super.onAttach(ctx)
        if (ctx is Activity) {
            act = ctx
        }
    }

    /**
     * Runs on every resume, not only the first, so coming back from the viewer marks the players
     * section again.
     */
    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_PLAYERS)
        super.onResume()
    }

    override fun onPause() {
        // Asks RestHelper to stop the players request while the fragment is off screen.
        RestHelper.getInstance().stopClubPlayer()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        preferencias = (act as MainActivity).getSquadPref()

        // The layout manager and divider are set once here; the adapter is attached only when data
        // arrives in playersOK.
        val recycler = requireView().findViewById<RecyclerView>(R.id.recyclerPlayer)
        recycler.layoutManager = LinearLayoutManager(act)
        recycler.addItemDecoration(DividerItemDecoration(act, LinearLayoutManager.VERTICAL))

        (act as MainActivity).mostrarCargando()
        // The loader shown above stays up until playersOK or playersKO hides it. The token is null
        // if no session was stored.
        RestHelper.getInstance().getClubPlayers(this, preferencias!!.getString("token", null))
    }

    override fun playersOK(players: List<ClubsPlayerResponse.ClubPlayer>) {
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            if (adapter != null) {
                adapter!!.setList(players)
            } else {
                adapter = ClubPlayerAdapter(act!!, players, this)
            }
            // Assigned on every success, so the adapter kept from a previous view is also attached
            // to a freshly inflated RecyclerView.
            requireView().findViewById<RecyclerView>(R.id.recyclerPlayer).adapter = adapter
        }
    }

    override fun playersKO(error: String?) {
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            // Error "20" leads to the session-error toast and the login section. Any other value,
            // null included, gets the retry dialog.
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
                        // A retry repeats the same request with the stored token, so its result
                        // comes back through these same two callbacks.
                        RestHelper.getInstance().getClubPlayers(this, preferencias!!.getString("token", null))
                    }
                    .show()
            }
        }
    }

    override fun onClickPlayer(player: ClubsPlayerResponse.ClubPlayer) {
        // The profile URL is passed to the next section through the RestHelper singleton, not
        // through fragment arguments.
        RestHelper.getInstance().urlToLoad = player.profileUrl
        (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_WEBVIEW)
    }

    override fun onClickPhone(phone: String) {
        (act as MainActivity).permisoTelephone(phone)
    }

    override fun onClickMail(mail: String) {
        // Only the address goes into the mailto URI. If no app handles ACTION_SENDTO,
        // startActivity throws ActivityNotFoundException.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail")))
    }
}
