/*
 * Supplies one HomeFragment per page from a map keyed by page index. The count is fixed at four,
 * so the map needs keys 0 to 3, or the !! in getItem throws.
 */
package com.veldarex.factorio.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.veldarex.factorio.fragment.HomeFragment
import com.veldarex.factorio.model.ItemTypeInfo
import java.util.LinkedHashMap

class HomePagerAdapter(fragmentManager: FragmentManager,
                       val homeInfo: LinkedHashMap<Int, ItemTypeInfo>)
    : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return HomeFragment.newInstance(homeInfo[position]!!)
    }

    override fun getCount(): Int {
        return 4
    }
}
