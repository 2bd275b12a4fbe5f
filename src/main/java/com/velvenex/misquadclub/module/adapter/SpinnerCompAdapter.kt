/*
 * Supplies competitions to a Spinner, showing each competition's name both in the closed spinner
 * and in its drop-down list. The constructor and setList copy entries into a private list. getItem
 * and getItemId read from that list by position, and getItemId returns the competition id. Both
 * view methods hide the description field, so only the name appears.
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

class SpinnerCompAdapter(listValues: List<TeamsResponse.Competition>?) : BaseAdapter(), SpinnerAdapter {
    private var list: MutableList<TeamsResponse.Competition> = mutableListOf()

    init {
        if(listValues != null)
            list.addAll( listValues)
    }

    // A new spinner_text view is inflated on every call and convertView is never reused, which is
    // why the ViewHolder lint warning is suppressed; parent!! throws if no parent is given.
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        var inflater: LayoutInflater = LayoutInflater.from(parent!!.context)

        view = inflater.inflate(R.layout.spinner_text, parent, false)
        view?.txtSpinner?.let {
            it.text = ConstantHelper.capitalize(list.get(position).nombreComp)
        }
        view?.txtDescSpinner?.let{
            it.visibility = View.GONE
        }

        return view!!
    }

    override fun getItem(position: Int): Any {
        return list.get(position)
    }

    override fun getItemId(position: Int): Long {
        return list.get(position).idComp

    }

    override fun getCount(): Int {
        return list.size
    }

    // Drop-down rows use spinner_text_down in the same way, showing the name with the description
    // hidden.
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        var inflater: LayoutInflater = LayoutInflater.from(parent!!.context)
        view = inflater.inflate(R.layout.spinner_text_down, parent, false)
        view?.txtTituDown?.let {
            it.text = ConstantHelper.capitalize(list.get(position).nombreComp)
        }
        view?.txtDescDown?.let{
            it.visibility = View.GONE
        }
        return view!!
    }

    // The old entries are always cleared, so passing null leaves no competitions; the spinner is
    // then told to refresh.
    public fun setList(list: List<TeamsResponse.Competition>?){
        this.list.clear()
        list?.let {
            this.list.addAll(list)
        }
        notifyDataSetChanged()

    }
}
