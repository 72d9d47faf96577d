/*
 * Gson-mapped "info" object: ItemTypeInfo values keyed by integer, kept in insertion order.
 */
package com.veldarex.factorio.model

import com.google.gson.annotations.SerializedName

data class HomeInfo (@SerializedName("info") var info : LinkedHashMap<Int, ItemTypeInfo> = linkedMapOf())
