/*
 * Holds one item's details as mapped by Gson: the target item, materials grouped by two string
 * keys into SimpleItem lists, text info, and lists of applicable SimpleItems.
 */
package com.veldarex.factorio.model

import com.google.gson.annotations.SerializedName

data class ItemInfo(
    @SerializedName("target") var target : TargetItem = TargetItem(),
    @SerializedName("material") var materialInfo: LinkedHashMap<String, LinkedHashMap<String, ArrayList<SimpleItem>>> = linkedMapOf(),
    @SerializedName("info") var additionalInfo: LinkedHashMap<String, String> = linkedMapOf(),
    @SerializedName("applicable") var applicableInfo: LinkedHashMap<String, ArrayList<SimpleItem>> = linkedMapOf()
)
