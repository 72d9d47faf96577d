/*
 * Holds one target entry read by Gson, where each SerializedName maps a JSON key to a field and
 * any missing key keeps its empty-string default.
 */
package com.veldarex.factorio.model

import com.google.gson.annotations.SerializedName

data class TargetItem(
    @SerializedName("name")
    var name: String = "",

    @SerializedName("category")
    var category: String = "",

    @SerializedName("link")
    var link: String = "",

    @SerializedName("resource")
    var resource: String = "",

    @SerializedName("color")
    var color: String = "",

    @SerializedName("illustration")
    var illustration: String = ""
)
