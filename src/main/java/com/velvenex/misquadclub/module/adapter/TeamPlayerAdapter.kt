/*
 * Lists a team's players grouped by role, with a sticky header naming the role above each group.
 * Player rows reuse the team row layout, and headers use item_header. cargarDatosListCambios turns
 * the player list into the indexes where the role changes, and getHeaderId maps a position to a
 * block number from those indexes. A role split across two separate runs in the list therefore
 * gets two headers, and the indexes are rebuilt whenever the list is replaced.
 */
package com.velvenex.misquadclub.module.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.target.ViewTarget
import com.mikepenz.iconics.view.IconicsTextView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.pojos.TeamPlayerResponse

class TeamPlayerAdapter(context: Context, listPlayer: MutableList<TeamPlayerResponse.Player>) : RecyclerView.Adapter<TeamPlayerAdapter.PlayerHolder>(), StickyRecyclerHeadersAdapter<TeamPlayerAdapter.HeaderHolder> {
    private val ctx: Context = context
    private val fontBold: Typeface
    private var listPlayer: MutableList<TeamPlayerResponse.Player> = ArrayList()
    /**
     * Declared before init, so it already exists when init calls cargarDatosListCambios.
     */
    private var listCambios: MutableList<Int> = ArrayList()

    init {
        this.listPlayer.addAll(listPlayer)
        fontBold = Typeface.createFromAsset(context.assets, "fonts/helvetica-bold.ttf")
        cargarDatosListCambios()
    }

    fun setList(listPlayer: MutableList<TeamPlayerResponse.Player>?) {
        if (listPlayer != null)
            this.listPlayer.clear()
        else
            this.listPlayer = mutableListOf()
        if (listPlayer != null)
            this.listPlayer.addAll(listPlayer)
        // The indexes are rebuilt before notifyDataSetChanged so header ids match the new list.
        cargarDatosListCambios()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerHolder {
        return PlayerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_team, parent, false))
    }

    override fun getItemCount(): Int {
        return listPlayer.size
    }

    override fun onBindViewHolder(holder: PlayerHolder, position: Int) {
        holder.bind(listPlayer[position], ctx, fontBold)
    }

    /**
     * With roles A,A,B,B,B,C the change list is [1,4]. Positions 0 and 1 return 0. Positions 2 to
     * 4 skip 1 and return 1. Position 5 skips both entries and returns 2. An empty change list,
     * from an empty or single-role list, gives 0 for every position.
     */
    override fun getHeaderId(position: Int): Long {
        var previousChange: Long = 0

        // The header is the index of the first role block whose range contains the position
        for ((index, item) in listCambios.withIndex()) {
            if (previousChange > position || item < position) {
                previousChange = item.toLong()
                continue
            }

            return index.toLong()
        }
        return listCambios.size.toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderHolder {
        return HeaderHolder(LayoutInflater.from(ctx).inflate(R.layout.item_header, parent, false))
    }

    override fun onBindHeaderViewHolder(viewholder: HeaderHolder?, position: Int) {
        // Shows the role of the player at position. All players with the same header id share that
        // role.
        viewholder!!.bind(listPlayer[position])
    }

    // Stores the index of the last player before each change of role
    private fun cargarDatosListCambios() {
        listCambios.clear()

        // position runs one step ahead of the loop item. When a next player exists, ++position
        // moves to it, so position - 1 is the current index. For roles A,A,B,B,B,C this adds 1 and
        // 4, and the last player never adds an entry.
        var position = 0
        for (item in listPlayer) {
            if (position + 1 < listPlayer.size && !item.rol.equals(listPlayer[++position].rol)) {
                listCambios.add(position - 1)
            }
        }
    }

    class PlayerHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(player: TeamPlayerResponse.Player, ctx: Context, fontBold: Typeface): ViewTarget<ImageView, Drawable> {
            // The team row layout's right-side icon is hidden for player rows.
            itemView.findViewById<IconicsTextView>(R.id.iconRight).visibility = View.GONE //Icono ir

            itemView.findViewById<TextView>(R.id.txtTituTeam).text = ConstantHelper.capitalize(player.name)
            itemView.findViewById<TextView>(R.id.txtDescTeam).text = ConstantHelper.capitalize(player.age) + ctx.getString(R.string.anyo)

            return GlideApp.with(ctx)
                    .load(player.photo)
                    .circleCrop()
                    .error(GlideApp.with(ctx).load(R.drawable.default_user2))
                    .into(itemView.findViewById<ImageView>(R.id.imgTeam))
        }
    }

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: TeamPlayerResponse.Player) {
            itemView.findViewById<TextView>(R.id.textHeader).text = ConstantHelper.capitalize(item.rol)
        }
    }

}
