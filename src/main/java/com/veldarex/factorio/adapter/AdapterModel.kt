package com.veldarex.factorio.adapter

interface AdapterModel {

    // item 갯수 리턴
    fun getCount(): Int

    // list index 설정
    fun setListItem(position: Int)

    /**
     * Takes the same position argument as setListItem.
     */
    fun getListItem(position: Int): Int
}
