/*
 * Shows SimpleItem entries. Each one is an icon that Picasso loads from the host constant plus the
 * item's resource path, on a background of the item's color, with its count text. When isItem is
 * true, tapping an icon opens ItemDetailActivity with the item's link. That does not happen for
 * names equal to Manual crafting or time, or for names containing "(research)". setList swaps the
 * backing list and redraws every row.
 */
package com.veldarex.factorio.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.veldarex.factorio.R
import com.veldarex.factorio.activity.ItemDetailActivity
import com.veldarex.factorio.common.Constant
import com.veldarex.factorio.model.SimpleItem
import com.veldarex.factorio.util.Util
import com.squareup.picasso.Picasso

class ApplicableItemAdapter(private val context: Context,
                            var items: List<SimpleItem>,
                            private val isItem: Boolean)
    : RecyclerView.Adapter<ApplicableItemAdapter.ViewHolder>() {

    private val TAG = "ApplicableItemAdapter"
    private var onClickCallback: ((SimpleItem) -> Unit)? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var layout: View = itemView.findViewById(R.id.layout)
        internal var icon: ImageView = itemView.findViewById(R.id.img_recipe_item)
        internal var count: TextView = itemView.findViewById(R.id.txt_recipe_item)
    }

    /**
     * Ids are positions, so an id does not stay with an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplicableItemAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_recipe_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ApplicableItemAdapter.ViewHolder, position: Int) {

        val item = items[position]

        Picasso.with(context).load(Constant.FACTORIO_HOST + item.resource).into(holder.icon)
        holder.icon.setBackgroundColor(Util.getColor(item.color))
        // Example: "TIME" is excluded because equals ignores case here, but the "(research)" check
        // is case-sensitive.
        if (isItem &&
                !"Manual crafting".equals(item.name, true) &&
                !"time".equals(item.name, true) &&
                !item.name.contains("(research)")) {
            holder.icon.setOnClickListener {
                val itt = Intent(context, ItemDetailActivity::class.java)
                itt.putExtra("link", item.link)
                context.startActivity(itt)
            }
        } else {
            // Holders are recycled, so the listener has to be cleared. Otherwise a view last bound
            // to a clickable item would keep opening that item's details.
            holder.icon.setOnClickListener(null)
        }
        holder.count.text = item.count

        val params = holder.layout.layoutParams as RecyclerView.LayoutParams
        // A 2 dp margin on every side is set again on each bind, converted to pixels for the
        // screen density.
        params.setMargins(Util.dp2px(context, 2), Util.dp2px(context, 2), Util.dp2px(context, 2), Util.dp2px(context, 2))
        holder.layout.layoutParams = params
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setList(itemList: List<SimpleItem>) {
        this.items = itemList
        notifyDataSetChanged()
    }

    fun setOnClickCallback(callback:((SimpleItem)->Unit)) : ApplicableItemAdapter {
        this.onClickCallback = callback
        return this
    }
}
