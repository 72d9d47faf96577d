/*
 * Looks up one wiki page in two phases on Android's AsyncTask: doInBackground builds the URL and
 * downloads the page off the main thread, then onPostExecute walks the parsed HTML on the main
 * thread. Parsing fills one ItemInfo in a fixed order: the header icon and name go into a
 * TargetItem, the recipe rows of each tab go into materialInfo, and labelled stats go into
 * additionalInfo. When the page has no tabs, the same row logic runs over the whole document under
 * a single "Normal mode" key. The callback runs once per finished execution, with null only when
 * the download failed.
 */
package com.veldarex.factorio.common

import android.os.AsyncTask
import android.util.Log

import com.veldarex.factorio.model.ItemInfo
import com.veldarex.factorio.model.SimpleItem
import com.veldarex.factorio.model.TargetItem

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException

/**
 * Fetches a wiki page, parses its infobox into an ItemInfo and hands it to callback on the main
 * thread, or null when the page can't be fetched.
 */
class ItemDetailTask (val callback: (ItemInfo?) -> Unit): AsyncTask<String, Void, Document?>() {

    /**
     * Tag for the Log.e calls below.
     */
    private val TAG = ItemDetailTask::class.java.simpleName

    /**
     * Whitelist for additionalInfo: a label is kept only when it equals one of these strings
     * exactly, with case counting, because List.contains is used.
     */
    private var ADDITIONAL_KEYS = listOf("Health", "Lifespan", "Stack size", "Storage size", "Dimensions", "Energy consumption", "Drain", "Belt speed", "Range",
            "Shooting speed", "Walking speed", "Pollution", "Speed", "Productivity",
            "Fuel value", "Vehicle acceleration", "Damage", "Damage bonus", "Area of effect size",
            "Magazine size", "Mining power", "Mining speed", "Mining area", "Module slots", "Crafting speed",
            "Power output", "Maximum temperature", "Fluid consumption", "Durability", "Supply area",
            "Efficiency", "Wire reach",  "Vehicle acceleration", "Transmission",
            "Robot recharge rate", "Internal buffer recharge rate", "Energy capacity",
            "Construction area", "Calculations per 60 UPS", "Robot limit", "Charging stations")

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String?): Document? {
        var sum = ""
        for(s in params){
            sum += s
        }
        // Only IOException is turned into null, which onPostExecute then reports as
        // callback(null).
        return try { Jsoup.connect(Constant.FACTORIO_HOST + sum).get() } catch (e: IOException) { null }
    }

    /**
     * Any parse failure is caught below, so callback gets an ItemInfo for every fetched page,
     * filled only up to the failing step.
     */
    override fun onPostExecute(doc: Document?) {
        super.onPostExecute(doc)
        if (doc == null) return callback.invoke(null)

        // Created before the try so that whatever was filled in before an exception is still
        // delivered at the end.
        val itemInfo = ItemInfo()
        try {
            Log.e(TAG, doc.title())

            // get infobox-header
            val header = doc.getElementsByClass("infobox-header").get(0)

            val target = TargetItem()

            val e2 = header.getElementsByClass("infobox-header-text").get(0)
            val headerName = e2.select("span").get(0).text()
            target.name = headerName

            val headerCategory = e2.select("p").get(0).text()
            target.category = headerCategory

            val targetItemLink = header.getElementsByClass("factorio-icon").get(0).select("a").first().attr("href")
            target.link = targetItemLink
            val targetResourcePath = header.getElementsByClass("factorio-icon").get(0).select("img").first().attr("src")
            target.resource = targetResourcePath

            // color from factorio-icon style
            val iconBgColor = header.getElementsByClass("factorio-icon").get(0).attr("style")
            // Takes the value of the first style property. For example,
            // "background-color:#ff0000;" splits on ':' into ["background-color", "#ff0000;"], and
            // element [1] split on ';' gives "#ff0000". A style with no ':' throws here, which
            // ends header parsing.
            val iconBgColorArr = iconBgColor.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val iconBgColorArr2 = iconBgColorArr[1].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            target.color = iconBgColorArr2[0]

            // set illustration
            val infoImg = doc.getElementsByClass("infobox-image")
            // The illustration is optional, so a page without an infobox image leaves it unset
            // instead of failing.
            if(infoImg != null && infoImg.size > 0){
                val imgSrc = infoImg.get(0).select("img").first().attr("src")
                target.illustration = imgSrc
            }

            // Assigned only after every header step above has succeeded, so a header parse failure
            // leaves itemInfo.target unset.
            itemInfo.target = target

            // get materialInfo
            val tabbertabs = doc.getElementsByClass("tabbertab")
            // Each tab becomes one materialInfo entry keyed by its title attribute. A later tab
            // with the same title replaces the earlier one.
            for(e1 in tabbertabs){
                // mode name from tab title
                val mode = e1.attr("title")

                // LinkedHashMap keeps "Recipe" ahead of "Total Raw" in iteration order.
                val level = LinkedHashMap<String, ArrayList<SimpleItem>>()

                val ee1 = e1.getElementsByClass("infobox-vrow-value")
                for(i in 0..ee1.size-1){
                    // first row: recipe, second row: total raw
                    val e3 = ee1.get(i)
                    val items = ArrayList<SimpleItem>()
                    var isRecipeElement = false
                    // Each icon in the row becomes a SimpleItem, added in document order.
                    for(e4 in e3.getElementsByClass("factorio-icon")){
                        val material = SimpleItem()
                        val materName = e4.select("a").first().attr("title")
                        material.name = materName

                        val materLink = e4.select("a").first().attr("href")
                        material.link = materLink

                        val materIcon = e4.select("img").first().attr("src")
                        material.resource = materIcon

                        // color from factorio-icon style
                        val iconBgColor = e4.attr("style")
                        val iconBgColorArr = iconBgColor.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val iconBgColorArr2 = iconBgColorArr[1].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        material.color = iconBgColorArr2[0]

                        // item amount
                        val materAmount = e4.getElementsByClass("factorio-icon-text").first().select("div").first().text()
                        // The amount is stored as the raw text, not as a number.
                        material.count = materAmount

                        items.add(material)

                        // A row counts as a recipe only if one of its icons is titled "time",
                        // ignoring case. Rows without one are discarded, even at index 0 or 1.
                        if(material.name.equals("time", true)){
                            isRecipeElement = true
                        }
                    }

                    if(isRecipeElement == true){
                        // Only the first two rows are kept: index 0 as "Recipe", 1 as "Total Raw";
                        // other rows are dropped.
                        if(i == 0){
                            level.put("Recipe", items)
                        }else if(i==1){
                            level.put("Total Raw", items)
                        }
                    }
                }

                // Stored even when level is empty, so any tab at all prevents the fallback below.
                itemInfo.materialInfo.put(mode, level)
            }

            // Fallback for pages without tabs. Here i indexes every infobox-vrow-value element in
            // the document, so only the document's first two rows can fill "Recipe" or "Total
            // Raw".
            if(itemInfo.materialInfo.size == 0) {
                val level = LinkedHashMap<String, ArrayList<SimpleItem>>()

                val ee1 = doc.getElementsByClass("infobox-vrow-value")
                for(i in 0..ee1.size-1){
                    // first row: recipe, second row: total raw
                    val e3 = ee1.get(i)
                    val items = ArrayList<SimpleItem>()
                    var isRecipeElement = false
                    for(e4 in e3.getElementsByClass("factorio-icon")){
                        val material = SimpleItem()
                        val materName = e4.select("a").first().attr("title")
                        material.name = materName

                        val materLink = e4.select("a").first().attr("href")
                        material.link = materLink

                        val materIcon = e4.select("img").first().attr("src")
                        material.resource = materIcon

                        // color from factorio-icon style
                        val iconBgColor = e4.attr("style")
                        val iconBgColorArr = iconBgColor.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val iconBgColorArr2 = iconBgColorArr[1].split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        material.color = iconBgColorArr2[0]

                        // item amount
                        val materAmount = e4.getElementsByClass("factorio-icon-text").first().select("div").first().text()
                        material.count = materAmount

                        items.add(material)

                        if(material.name.equals("time", true)){
                            isRecipeElement = true
                        }
                    }

                    if(isRecipeElement == true){
                        if(i == 0){
                            level.put("Recipe", items)
                        }else if(i==1){
                            level.put("Total Raw", items)
                        }
                    }
                }

                // Stored even when empty, so materialInfo holds at least one entry whenever
                // parsing gets this far.
                itemInfo.materialInfo.put("Normal mode", level)
            }

            // get additionalInfo
            val additionalInfos = doc.getElementsByClass("border-top")
            for(e1 in additionalInfos){
                val borderItem = e1.select("p")
                // Only blocks with exactly two paragraphs are read, the first as the label and the
                // second as the value.
                if(borderItem != null && borderItem.size == 2){
                    var k = e1.select("p").get(0).text()
                    val v1 = e1.select("p").get(1).text()
                    // Cuts the value at the first "(" and trims whitespace and control characters,
                    // so "5 (per second)" becomes "5".
                    val vv1 = v1.split("\\(".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    var v = vv1[0].trim { it <= ' ' }
                    Log.e(TAG, "${k}:${v}")

                    // put overwrites, so a repeated label keeps the last value seen.
                    if(ADDITIONAL_KEYS.contains(k)){
                        itemInfo.additionalInfo.put(k, v)
                    }
                }
            }
            Log.e(TAG, "itemInfo : ${itemInfo.toString()}")
        }catch (e: Exception){
            e.printStackTrace()
        }

        // Reached both after full success and after a caught parse exception.
        callback.invoke(itemInfo)
    }

    /**
     * With AsyncTask, a cancelled task gets this call instead of onPostExecute, so the callback is
     * not invoked.
     */
    override fun onCancelled() {
        super.onCancelled()
    }
}
