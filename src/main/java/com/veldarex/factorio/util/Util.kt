/*
 * Stateless view helpers: a Custom Tabs intent with the toolbar tinted in the app's primary
 * colour, parsing of colour strings, and dp-to-pixel conversion.
 */
package com.veldarex.factorio.util

import android.content.Context
import android.graphics.Color
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat
import com.veldarex.factorio.R

object Util {

    fun getCustomTabsIntent(context: Context): CustomTabsIntent {
        return CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .build()
    }

    /**
     * Parses the wiki's colour strings: "#rrggbb", the short "#rgb", and "" (no colour) as
     * transparent.
     */
    fun getColor(color: String): Int {
        if (color.isEmpty()) {
            return Color.TRANSPARENT
        }
        if (color.length == 4) {
            // The three-digit form is widened by doubling each digit, so "#999" becomes "999999"
            // after the hash and is parsed as "#999999".
            return Color.parseColor("#" + color.substring(1).map { "$it$it" }.joinToString(""))
        }
        return Color.parseColor(color)
    }

    fun dp2px(context: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, which gives 5.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
