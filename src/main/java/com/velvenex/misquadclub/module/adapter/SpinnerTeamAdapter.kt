/*
 * Supplies teams to a Spinner, showing each team's name with its subcategoria beneath, both in the
 * closed spinner and in the drop-down list. Entries from the constructor or from setList go into a
 * private list that is read by position. getItemId returns the team id, so a selected position can
 * be mapped back to its team.
 */
package com.velvenex.misquadclub.module.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter

import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import kotlinx.android.synthetic.main.spinner_text.view.*
import kotlinx.android.synthetic.main.spinner_text_down.view.*

class SpinnerTeamAdapter(listValues: List<TeamsResponse.Team>?) : BaseAdapter(), SpinnerAdapter {
    private var list: MutableList<TeamsResponse.Team> = mutableListOf()

    init {
        if(listValues != null)
            list.addAll( listValues)
    }

    // A fresh spinner_text view is inflated on every call without reusing convertView, hence the
    // ViewHolder suppression; a null parent makes parent!! throw.
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        var inflater: LayoutInflater = LayoutInflater.from(parent!!.context)

        view = inflater.inflate(R.layout.spinner_text, parent, false)
        view?.txtSpinner?.let {
            it.text = ConstantHelper.capitalize(list.get(position).nombreEquipo)
        }
        view?.txtDescSpinner?.let{
            it.text = ConstantHelper.capitalize(list.get(position).subcategoria)
        }

        return view!!
    }

    override fun getItem(position: Int): Any {
        return list.get(position)
    }

    override fun getItemId(position: Int): Long {
        return list.get(position).idEquipo

    }

    override fun getCount(): Int {
        return list.size
    }

    // Drop-down rows use spinner_text_down and fill the same name and subcategoria fields.
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        var inflater: LayoutInflater = LayoutInflater.from(parent!!.context)
        view = inflater.inflate(R.layout.spinner_text_down, parent, false)
        view?.txtTituDown?.let {
            it.text = ConstantHelper.capitalize(list.get(position).nombreEquipo)
        }
        view?.txtDescDown?.let{
            it.text = ConstantHelper.capitalize(list.get(position).subcategoria)
        }
        return view!!
    }

    // Contents are cleared first, so null leaves no teams; notifyDataSetChanged then redraws the
    // spinner.
    public fun setList(list: List<TeamsResponse.Team>?){
        this.list.clear()
        list?.let {
            this.list.addAll(list)
        }
        notifyDataSetChanged()

    }
}
