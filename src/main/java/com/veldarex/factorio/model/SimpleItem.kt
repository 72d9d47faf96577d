/*
 * A single list entry whose fields all default to empty strings. It is Serializable so it can
 * travel inside an ItemTypeInfo's Bundle.
 */
package com.veldarex.factorio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SimpleItem(
    @SerializedName("name") var name: String = "",
    @SerializedName("link") var link: String = "",
    @SerializedName("resource") var resource: String = "",
    @SerializedName("color") var color: String = "",
    @SerializedName("count") var count: String = ""
): Serializable
