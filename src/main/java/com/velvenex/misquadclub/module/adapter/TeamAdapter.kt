/*
 * Shows teams as swipeable rows whose hidden part holds action icons for licenses, triptico, kit
 * and squad. The adapter keeps its own copy of the teams and passes each one to TeamHolder.bind
 * with the image URL, the swipe item manager and the listener. The manager is created in init and
 * registered with each row before binding, and each row's swipe listener then uses it to close the
 * others. Kit and squad taps store the team in RestHelper and then ask MainActivity to load a
 * fragment.
 */
package com.velvenex.misquadclub.module.adapter

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ShowTripticoOrLicensesListener
import com.velvenex.misquadclub.model.pojos.TeamsResponse

class TeamAdapter(context: Context, listTeams: MutableList<TeamsResponse.Team>, private val urlTeam: String, private val listener: ShowTripticoOrLicensesListener) : RecyclerSwipeAdapter<TeamAdapter.TeamHolder>() {

    private val ctx: Context = context
    /**
     * Private copy: init and setList copy the caller's list, so later changes to it reach the
     * adapter only through setList.
     */
    private var listTeams: MutableList<TeamsResponse.Team> = ArrayList()

    init {
        this.listTeams.addAll(listTeams)
        this.mItemManger = SwipeItemRecyclerMangerImpl(this)
    }

    /**
     * A non-null list replaces the current contents, and null leaves a new empty list so
     * getItemCount returns 0. In both cases every row is redrawn.
     */
    fun setList(listTeams: MutableList<TeamsResponse.Team>?) {
        if (listTeams != null)
            this.listTeams.clear()
        else
            this.listTeams = mutableListOf()
        if (listTeams != null)
            this.listTeams.addAll(listTeams)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamHolder {
        return TeamHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_team, parent, false))
    }

    override fun getItemCount(): Int {
        return listTeams.size
    }

    override fun onBindViewHolder(holder: TeamHolder, position: Int) {
        // Registers this row's swipe layout, named by getSwipeLayoutResourceId, with the manager
        // before the holder adds its own listener and clicks.
        mItemManger.bindView(holder.itemView, position)
        holder.bind(listTeams[position], ctx, urlTeam, mItemManger, position, listener)
    }

    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }

    class TeamHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The swipe listener added by the last bind, taken off before the next bind adds its own.
        private var swipeListener: SwipeLayout.SwipeListener? = null

        fun bind(team: TeamsResponse.Team, ctx: Context, urlTeam: String, mItemManger: SwipeItemRecyclerMangerImpl, position: Int, listener: ShowTripticoOrLicensesListener) {
            // The help animation runs each time position 0 is bound. The preference
            // mostrarHelpTeam, true when absent, gives two open-close cycles, and false gives
            // none. The cast needs the context to be MainActivity.
            if (position == 0) {
                val i = if ((ctx as MainActivity).getSquadPref().getBoolean("mostrarHelpTeam", true))  2 else 0
                mostrarAyuda(itemView.findViewById(R.id.swipeLayout), i, 0)
            }

            itemView.findViewById<TextView>(R.id.txtTituTeam).text = ConstantHelper.capitalize(team.nombreEquipo) + "(" + ConstantHelper.capitalize(team.subcategoria) + ")"

            itemView.findViewById<TextView>(R.id.txtDescTeam).text = ConstantHelper.capitalize(team.competitionListStr)

            GlideApp.with(ctx).load(urlTeam)
                .circleCrop()
                .error(GlideApp.with(ctx).load(R.drawable.default_team))
                .into(itemView.findViewById<ImageView>(R.id.imgTeam))

            // Only validado equal to 1 shows the license and triptico icons, and any other value
            // hides them. Both branches set visibility because a recycled row would otherwise keep
            // the state of its last team.
            if (team.validado == 1){
                itemView.findViewById<ImageView>(R.id.imgPlayerLicenses).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imgTripNacional).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imgPlayerLicenses).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imgTripNacional).visibility = View.GONE
            }

            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).removeSwipeListener(swipeListener)
            swipeListener = object : SwipeLayout.SwipeListener {
                override fun onStartClose(layout: SwipeLayout) {
                }
                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                }
                override fun onClose(layout: SwipeLayout) {
                }
                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                }
                override fun onStartOpen(layout: SwipeLayout) {
                    // Keeps at most one row open: starting to open this one closes every other row
                    // the manager tracks.
                    mItemManger.closeAllExcept(layout)
                }
                override fun onOpen(layout: SwipeLayout) {
                }
            }
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).addSwipeListener(swipeListener)

            // Listeners are set again on every bind, so a recycled row acts on its current team
            // and not on the one it showed before.
            itemView.findViewById<ImageView>(R.id.imgPlayerLicenses).setOnClickListener {
                listener.showPlayerLicenses(team)
            }
            itemView.findViewById<ImageView>(R.id.imgTripNacional).setOnClickListener {
                listener.showTriptico(team)
            }
            itemView.findViewById<ImageView>(R.id.imgEquipacion).setOnClickListener {
                RestHelper.getInstance().teamSelected = team
                (ctx as MainActivity).loadFragment(ConstantHelper.FRAGMENT_EQUIPACION)
            }
            itemView.findViewById<ImageView>(R.id.igmPlatilla).setOnClickListener {
                RestHelper.getInstance().teamSelected = team
                (ctx as MainActivity).loadFragment(ConstantHelper.FRAGMENT_PLAYERS_TEAM)
            }

            // Tapping the content toggles the swipe. In any other status, such as mid-drag, the
            // tap does nothing.
            itemView.findViewById<RelativeLayout>(R.id.contentResultado).setOnClickListener {
                val layout = itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
                if (layout.openStatus == SwipeLayout.Status.Open)
                    layout.close()
                else if (layout.openStatus == SwipeLayout.Status.Close)
                    layout.open()
            }

        }

        /**
         * Metodo para mostrar la ayuda abriendo y cerrando el swipe
         * tantas veces como indique maxAyuda
         */
        private fun mostrarAyuda(layout: SwipeLayout, maxAyuda: Int, contAyuda: Int) {

            // Each cycle waits 500 ms, opens the layout, waits 500 ms more, closes it and
            // schedules the next cycle. With maxAyuda 2 the row opens at 0.5 s and 1.5 s and
            // closes at 1 s and 2 s. With maxAyuda 0 nothing is posted.
            if (contAyuda < maxAyuda) {
                Handler().postDelayed({
                    layout.open()
                    Handler().postDelayed({
                        layout.close()
                        mostrarAyuda(layout, maxAyuda, contAyuda + 1)
                    }, 500)

                }, 500)
            }
        }

    }

}
