/*
 * Lists SimpleItem entries as a name and an icon, which Picasso loads from the host constant plus
 * the resource path. Taps on a row go to the callback set through setOnClickCallback. That method
 * returns the adapter so the call can be chained.
 */
package com.veldarex.factorio.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldarex.factorio.R
import com.veldarex.factorio.common.Constant
import com.veldarex.factorio.model.SimpleItem
import com.squareup.picasso.Picasso

class HomeItemAdapter(private val context: Context,
                          var items: List<SimpleItem>)
    : RecyclerView.Adapter<HomeItemAdapter.ViewHolder>() {

    private val TAG = "MainAdapter"
    /**
     * Stays null until setOnClickCallback runs. Taps before then do nothing.
     */
    private var onClickCallback: ((SimpleItem) -> Unit)? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var layout: View = itemView.findViewById(R.id.layout)
        internal var icon: ImageView = itemView.findViewById(R.id.img_home_item)
        internal var name: TextView = itemView.findViewById(R.id.txt_home_item)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeItemAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeItemAdapter.ViewHolder, position: Int) {

        // The click listener keeps this position's item and reads the callback when the tap
        // happens. So a callback set after binding still gets taps.
        val item = items[position]

        // layout
        holder.layout.setOnClickListener{if (onClickCallback != null) onClickCallback!!(item)}

        // name
        holder.name.text = item.name

        // icon
        Picasso.with(context).load(Constant.FACTORIO_HOST + item.resource).into(holder.icon)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the list and redraws all rows, not just the ones that changed.
     */
    fun setList(itemList: List<SimpleItem>) {
        this.items = itemList
        notifyDataSetChanged()
    }

    fun setOnClickCallback(callback:((SimpleItem)->Unit)) : HomeItemAdapter {
        this.onClickCallback = callback
        return this
    }
}
