/*
 * Feeds a RecyclerView with club players. Each row is a swipeable layout that shows name,
 * category, age, email, phone and a circular photo. The constructor copies the given list and
 * creates the swipe library's item manager. onBindViewHolder passes each position to that manager,
 * then to PlayerHolder.bind, which fills the row and sends its taps to the PlayerListener. Every
 * holder shares the manager, so starting to open one row closes the others.
 */
package com.velvenex.misquadclub.module.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.interfaces.PlayerListener
import com.velvenex.misquadclub.model.pojos.ClubsPlayerResponse
import kotlinx.android.synthetic.main.item_player.view.*

class ClubPlayerAdapter(context: Context, listPlayer: List<ClubsPlayerResponse.ClubPlayer>, listener: PlayerListener) : RecyclerSwipeAdapter<ClubPlayerAdapter.PlayerHolder>() {
    // This is a private copy of the players, so later changes to a caller's list don't show here
    // until setList is called again.
    private var listPlayer = ArrayList<ClubsPlayerResponse.ClubPlayer>()
    private val ctx: Context
    private var listener: PlayerListener
    private val fontBold : Typeface

    init{
        this.listPlayer.addAll(listPlayer)
        this.ctx = context
        this.listener = listener
        fontBold = Typeface.createFromAsset(context.assets, "fonts/helvetica-bold.ttf")
        // mItemManger comes from RecyclerSwipeAdapter and must be set before the first bind,
        // because onBindViewHolder and every holder's swipe listener use it.
        mItemManger = SwipeItemRecyclerMangerImpl(this)
    }

    // A non-null list replaces the contents and null leaves the adapter empty; in both cases every
    // row is redrawn.
    fun setList(listPlayer: List<ClubsPlayerResponse.ClubPlayer>?) {
        if(listPlayer != null){
            this.listPlayer.clear()
        }else{
            this.listPlayer = ArrayList<ClubsPlayerResponse.ClubPlayer>()
        }
        listPlayer?.let {
            this.listPlayer.addAll(it)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerHolder {
        var inflador  = LayoutInflater.from(parent.context)
        var vista = inflador.inflate(R.layout.item_player, parent,false)
        return PlayerHolder(vista)
    }

    override fun getItemCount(): Int {
        return listPlayer.size
    }

    override fun onBindViewHolder(holder: PlayerHolder, position: Int) {
        // Before the row is filled, this lets the item manager restore the open or closed state it
        // holds for this position on a recycled view.
        mItemManger.bindView(holder.itemView, position)
        var player = listPlayer.get(position)
        holder.bind(player,ctx,mItemManger,position,listener)

    }


    class PlayerHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The swipe listener added by the last bind, taken off before the next bind adds its own.
        private var swipeListener: SwipeLayout.SwipeListener? = null
        fun bind(player: ClubsPlayerResponse.ClubPlayer, ctx: Context, mItemManger: SwipeItemRecyclerMangerImpl, position: Int, listener: PlayerListener){

            // Only position 0 plays the swipe hint, and it plays again each time that position is
            // bound, for example after scrolling back to the top.
            if(position == 0)
                mostrarAyuda(itemView.findViewById<SwipeLayout>(R.id.swipeLayout),2,0)

            this.itemView.txtTituTeam.setText(ConstantHelper.capitalize(player.name))
            this.itemView.txtDescTeam.setText(ConstantHelper.capitalize(player.category))
            this.itemView.txtDate.setText(ConstantHelper.capitalize(player.age) + ctx.getString(R.string.anyo))
            this.itemView.txtMail.setText(player.email)
            this.itemView.txtPhone.setText(player.phone)
            this.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).removeSwipeListener(swipeListener)
            swipeListener = object: SwipeLayout.SwipeListener{
                override fun onClose(layout: SwipeLayout) {
                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {
                }

                // Other open rows are closed as this one starts opening, so at most one row stays
                // open.
                override fun onStartOpen(layout: SwipeLayout) {
                    mItemManger.closeAllExcept(layout);
                }

                override fun onOpen(layout: SwipeLayout) {
                }

                override fun onStartClose(layout: SwipeLayout) {
                }

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {
                }

            }
            this.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).addSwipeListener(swipeListener)
            // Glide loads the photo URL cropped to a circle; if that load fails, default_user2 is
            // shown instead.
            GlideApp.with(ctx).load(player.photo_url)
                    .circleCrop()
                    .error(GlideApp.with(ctx).load(R.drawable.default_user2))
                    .into(this.itemView.imgTeam)

            this.itemView.contentMail.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // A player with no email (or no phone, below) gets no callback when tapped.
                    player.email?.let {
                        listener.onClickMail(it)
                    }
                }

            })
            this.itemView.contentPhone.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    player.phone?.let {
                        listener.onClickPhone(it)
                    }
                }

            })
            itemView.imgPlayer.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    listener.onClickPlayer(player)
                }

            })

        }

        // Opens and closes the swipe layout num times as a hint that the row can be swiped
        fun mostrarAyuda(swipe: SwipeLayout, num : Int, contador: Int){
            // Each round waits 500 ms, opens, waits another 500 ms, closes, and then recurses with
            // contador+1. With num 2 from bind, the row opens at 500 and 1500 ms and closes at
            // 1000 and 2000 ms, after which contador is 2 and it stops.
            if (contador < num ) {
                var handlerAux = Handler()
                handlerAux.postDelayed( object: Runnable{
                    override fun run() {
                        swipe.open()
                        var handlerAux = Handler()
                        handlerAux.postDelayed(object: Runnable{
                            override fun run() {
                                swipe.close()
                                mostrarAyuda(swipe,num,contador+1)
                            }

                        },500)
                    }
                },500)
            }
        }

    }

    // This tells the swipe library which view id in each row is the SwipeLayout it manages.
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayout
    }
}
