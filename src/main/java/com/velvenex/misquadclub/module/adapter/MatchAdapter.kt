/*
 * Binds a list of matches to RecyclerView rows showing team names, stadium, date, crests and
 * results, and reports row taps to a listener. The adapter keeps its own copy of the matches, and
 * `setList` replaces that copy and redraws every row. `onBindViewHolder` hands each holder the
 * match, the context, one shared bold font and the listener. `bind` first resets the row's
 * styling, then fills it in. For matches whose `isPlaya()` is true it shows per-set scores and
 * counts the sets each side won; for other matches it shows the raw result strings. Both paths
 * highlight the side judged the winner.
 */
package com.velvenex.misquadclub.module.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.TransMatchListener
import com.velvenex.misquadclub.model.pojos.MatchResponse
import com.velvenex.misquadclub.model.pojos.TransElement
import kotlinx.android.synthetic.main.item_match.view.*

class MatchAdapter(context: Context, listMatch: List<MatchResponse.Match>, private val listener : TransMatchListener) : RecyclerView.Adapter<MatchAdapter.MatchHolder>() {

    // The adapter's own list, filled by copying. Clearing it in `setList` never touches a list the
    // caller passed in.
    private var listMatch : MutableList<MatchResponse.Match> = mutableListOf()
    private var ctx = context
    // Loaded from assets once per adapter and shared by every row through `bind`, so binding never
    // reloads the font file.
    private var fontBold: Typeface = Typeface.createFromAsset(context.assets, "fonts/helvetica-bold.ttf")


    // Copies the elements, so later changes to the constructor's list do not show until `setList`
    // is called.
    init {
        this.listMatch.addAll(listMatch)
    }

    // A null argument leaves the list empty, and a non-null one replaces the contents with a copy.
    // Either way `notifyDataSetChanged` redraws all rows, since no finer change is worked out.
    fun setList(listMatch: List<MatchResponse.Match>?) {
        if (listMatch == null){
            this.listMatch = mutableListOf()
        }else{
            this.listMatch.clear()
        }
        listMatch?.let { this.listMatch.addAll(it) }
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match, parent, false)
        return MatchHolder(view)
    }

    override fun getItemCount(): Int {
        return listMatch.size
    }

    override fun onBindViewHolder(holder: MatchHolder, position: Int) {
        // The same bold font, context and listener are passed to every holder; only the match
        // differs per position.
        holder.bind(listMatch[position], ctx, fontBold, listener)

    }




    class MatchHolder(view: View) : RecyclerView.ViewHolder(view) {
        // The font and colours a row has when inflated. Each bind starts from them, so a recycled
        // row keeps no highlighting from the match it showed before.
        private val fontRegular: Typeface = view.txtLocalName.typeface
        private val textColors = view.set1Local.textColors

        /**
         * Resets the row, sets texts and crests, picks the result layout, then sets the click
         * listener. Each bind replaces the previous listener, so a recycled row always reports its
         * current match.
         */
        fun bind(match: MatchResponse.Match, ctx: Context, fontBold: Typeface, listener: TransMatchListener) {

            with(match){
                for (text in listOf(itemView.txtLocalName, itemView.txtVisName, itemView.setLocalResult, itemView.setVisResult,
                        itemView.set1Local, itemView.set2Local, itemView.set3Local, itemView.set1Vis, itemView.set2Vis, itemView.set3Vis)) {
                    text.typeface = fontRegular
                    text.setTextColor(textColors)
                }
                // Clears both winner bars; only the result logic below colours one of them again.
                itemView.viewWinnerLocal.background = null
                itemView.viewWinnerVis.background = null

                itemView.txtLocalName.text = ConstantHelper.capitalize(match.nombre_local)
                itemView.txtVisName.text = ConstantHelper.capitalize(match.nombre_visitante)
                itemView.txtTitulo.text = ConstantHelper.capitalize(match.estadio)
                itemView.txtDate.text = match.fechaFormat()

                // Loads the crest cropped to a circle. If loading fails, Glide loads the
                // circle-cropped `default_team` drawable instead.
                GlideApp.with(itemView.context)
                        .load(this.escudo_local)
                        .circleCrop()
                        .error(GlideApp.with(itemView.context).load(R.drawable.default_team).circleCrop())
                        .into(itemView.imgLocal)

                GlideApp.with(itemView.context)
                        .load(this.escudo_visitante)
                        .circleCrop()
                        .error(GlideApp.with(itemView.context).load(R.drawable.default_team).circleCrop())
                        .into(itemView.imgVis)

                // `transitionName` exists only from API 21. Appending `position` keeps the names
                // different across rows, so a shared-element transition picks out the tapped row's
                // crests.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.imgLocal.transitionName = "transitionLocal" + position
                    itemView.imgVis.transitionName = "transitionVis" + position
                }

                // Shows all six set views, which the other branch hides on recycled rows.
                if(match.isPlaya()) {
                    itemView.set1Local.visibility = View.VISIBLE
                    itemView.set2Local.visibility = View.VISIBLE
                    itemView.set3Local.visibility = View.VISIBLE
                    itemView.set1Vis.visibility = View.VISIBLE
                    itemView.set2Vis.visibility = View.VISIBLE
                    itemView.set3Vis.visibility = View.VISIBLE

                    // "-1" is shown as "-". A null score is not equal to "-1", so it is set as the
                    // text and the view shows nothing.
                    if (match.resultado_local != "-1") {
                        itemView.set1Local.text = match.resultado_local
                    } else {
                        itemView.set1Local.text = "-"
                    }

                    if (match.resultado_local2 != "-1") {
                        itemView.set2Local.text = match.resultado_local2
                    } else {
                        itemView.set2Local.text = "-"
                    }

                    if (match.resultado_local3 != "-1") {
                        itemView.set3Local.text = match.resultado_local3
                    } else {
                        itemView.set3Local.text = "-"
                    }

                    if (match.resultado_visitante != "-1") {
                        itemView.set1Vis.text = match.resultado_visitante
                    } else {
                        itemView.set1Vis.text = "-"
                    }

                    if (match.resultado_visitante2 != "-1") {
                        itemView.set2Vis.text = match.resultado_visitante2
                    } else {
                        itemView.set2Vis.text = "-"
                    }

                    if (match.resultado_visitante3 != "-1") {
                        itemView.set3Vis.text = match.resultado_visitante3
                    } else {
                        itemView.set3Vis.text = "-"
                    }

                    // Count the sets won by each side; "-1" marks a set not played
                    var setLocal = 0
                   var setVis = 0

                    // A set counts only when the local score is neither "-1" nor null. The
                    // visitor's score for the same set is then expected to be a non-null numeric
                    // string, because both sides are read with `!!` and `toInt()`.
                    if (match.resultado_local != "-1" && match.resultado_local != null) {
                        // The winner's set score turns bold and the loser's turns grey. Equal
                        // scores, for example 21 and 21, take the else branch and count for the
                        // visitor.
                        if (match.resultado_local!!.toInt() > match.resultado_visitante!!.toInt()) {
                            setLocal++
                            itemView.set1Local.typeface = fontBold
                            itemView.set1Vis.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        } else {
                            setVis++
                            itemView.set1Vis.typeface = fontBold
                            itemView.set1Local.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        }
                    }

                    // Same rule as the first set, applied to the second-set fields.
                    if (match.resultado_local2 != "-1" && match.resultado_local2 != null) {
                        if (match.resultado_local2!!.toInt() > match.resultado_visitante2!!.toInt()) {
                            setLocal++
                            itemView.set2Local.typeface = fontBold
                            itemView.set2Vis.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        } else {
                            setVis++
                            itemView.set2Vis.typeface = fontBold
                            itemView.set2Local.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        }
                    }

                    // Same rule again, for the third-set fields.
                    if (match.resultado_local3 != "-1" && match.resultado_local3 != null) {
                        if (match.resultado_local3!!.toInt() > match.resultado_visitante3!!.toInt()) {
                            setLocal++
                            itemView.set3Local.typeface = fontBold
                            itemView.set3Vis.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        } else {
                            setVis++
                            itemView.set3Vis.typeface = fontBold
                            itemView.set3Local.setTextColor(ctx.resources.getColor(R.color.grey_600))
                        }


                    }

                    // These show the sets-won totals. For example, sets 21-15, 18-21 and 21-19
                    // give 2 for the local side and 1 for the visitor.
                    itemView.setLocalResult.text = setLocal.toString()
                    itemView.setVisResult.text = setVis.toString()

                    // Only strictly more sets marks the local side as the winner. A tie, including
                    // 0-0 when no set was counted, takes the else branch and highlights the
                    // visitor.
                    if (setLocal > setVis) {
                        itemView.setLocalResult.typeface = fontBold
                        itemView.viewWinnerLocal.setBackgroundColor(ctx.resources.getColor(R.color.amber_600))
                        itemView.viewWinnerVis.setBackgroundColor(ctx.resources.getColor(R.color.grey_white_1000))
                        itemView.txtLocalName.typeface = fontBold
                    } else {
                        itemView.viewWinnerVis.setBackgroundColor(ctx.resources.getColor(R.color.amber_600))
                        itemView.viewWinnerLocal.setBackgroundColor(ctx.resources.getColor(R.color.grey_white_1000))
                        itemView.txtVisName.typeface = fontBold
                        itemView.setVisResult.typeface = fontBold
                    }

                }else{
                    // Hides the set views so that a row recycled from a set-based match shows no
                    // leftover scores.
                    itemView.set1Local.visibility = View.GONE
                    itemView.set2Local.visibility = View.GONE
                    itemView.set3Local.visibility = View.GONE
                    itemView.set1Vis.visibility = View.GONE
                    itemView.set2Vis.visibility = View.GONE
                    itemView.set3Vis.visibility = View.GONE
                    // The raw result strings are shown as they are. An empty or null local result
                    // highlights no winner.
                    itemView.setLocalResult.text = match.resultado_local
                    itemView.setVisResult.text = match.resultado_visitante

                    if (match.resultado_local != null && match.resultado_local != ""){
                        // Compared as `Long`. The visitor result must then be non-null and
                        // numeric. Equal values, for example 2 and 2, take the else branch and
                        // highlight the visitor.
                        if(match.resultado_local!!.toLong() > match.resultado_visitante!!.toLong()) {
                            itemView.setLocalResult.typeface = fontBold
                            itemView.viewWinnerLocal.setBackgroundColor(ctx.resources.getColor(R.color.amber_600))
                            itemView.viewWinnerVis.setBackgroundColor(ctx.resources.getColor(R.color.grey_white_1000))
                            itemView.txtLocalName.typeface = fontBold
                        } else {
                            itemView.viewWinnerVis.setBackgroundColor(ctx.resources.getColor(R.color.amber_600))
                            itemView.viewWinnerLocal.setBackgroundColor(ctx.resources.getColor(R.color.grey_white_1000))
                            itemView.txtVisName.typeface = fontBold
                            itemView.setVisResult.typeface = fontBold
                        }
                    }
                }

                // The match is stored in the `RestHelper` singleton before the listener runs, so
                // whatever the listener opens can read `matchSelected`.
                itemView.contentMatch.setOnClickListener {
                    // The crest views are wrapped in order, local first and visitor second,
                    // matching the per-row transition names set above.
                    var list = mutableListOf<TransElement>()
                    list.add(TransElement(itemView.imgLocal))
                    list.add(TransElement(itemView.imgVis))
                    RestHelper.getInstance().matchSelected = match
                    listener.onClickMatchOrgano(list)
                }

            }


        }

    }
}
