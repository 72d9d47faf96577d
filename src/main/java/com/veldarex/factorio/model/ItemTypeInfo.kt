/*
 * A named group of SimpleItems with a resource string, Serializable so HomeFragment can pass it in
 * a Bundle.
 */
package com.veldarex.factorio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ItemTypeInfo (
    @SerializedName("name") var name: String,
    @SerializedName("resource") var resource: String,
    @SerializedName("items") var items: ArrayList<SimpleItem>
): Serializable
