/*
 * Shows the SimpleItems of one ItemTypeInfo as a RecyclerView list with dividers, and opens
 * ItemDetailActivity with an item's link when that item is tapped. The ItemTypeInfo is put into
 * the arguments Bundle in newInstance, read back in onCreate, and handed to HomeItemAdapter in
 * onViewCreated, so the fragment should be built through newInstance.
 */
package com.veldarex.factorio.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldarex.factorio.R
import com.veldarex.factorio.activity.ItemDetailActivity
import com.veldarex.factorio.adapter.HomeItemAdapter
import com.veldarex.factorio.model.ItemTypeInfo

class HomeFragment : Fragment() {

    /**
     * Empty default, so the list stays empty until the arguments supply real data.
     */
    private var itemTypeInfo = ItemTypeInfo("","", arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Throws if the arguments hold no ItemTypeInfo under this key.
            itemTypeInfo = it.getSerializable(ARG_PARAM1) as ItemTypeInfo
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<RecyclerView>(R.id.recycler_view)!!.also {

            // setOnClickCallback returns the adapter itself
            it.adapter = HomeItemAdapter(context!!, itemTypeInfo.items).setOnClickCallback { info ->
                val intent = Intent(context, ItemDetailActivity::class.java)
                // Only the item's link is passed, under the "link" extra key.
                intent.putExtra("link", info.link)
                startActivity(intent)
            }

            // A new LinearLayoutManager is vertical by default, so the dividers fall between rows.
            val dividerItemDecoration =
                DividerItemDecoration(context, LinearLayoutManager(context).orientation)
            it.addItemDecoration(dividerItemDecoration)
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        fun newInstance(param1: ItemTypeInfo) = HomeFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PARAM1, param1)
            }
        }
    }
}
