/*
 * Shows the details of one item named by the "link" extra: onCreate posts that name to the "/item"
 * path, parses the reply into ItemInfo and passes it to setupView. setupView fills the header,
 * then draws the material cards for one mode, the property list and the applicable sections. Each
 * of these hides its card when there is nothing to show. The mode radio group reruns showMaterials
 * on the same info whenever the selection changes. The "link" extra also builds the wiki URL
 * opened from the menu.
 */
package com.veldarex.factorio.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.veldarex.factorio.R
import com.veldarex.factorio.adapter.ApplicableItemAdapter
import com.veldarex.factorio.common.Constant
import com.veldarex.factorio.model.ItemInfo
import com.veldarex.factorio.model.SimpleItem
import com.veldarex.factorio.network.OkHttp
import com.veldarex.factorio.util.Util
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import org.json.JSONObject

class ItemDetailActivity : BaseActivity() {

    private val TAG = ItemDetailActivity::class.java.simpleName

    /**
     * Sets both which applicable sections appear and their top-to-bottom order; keys in the reply
     * that are not in this list are never shown.
     */
    private val APPLICABLE_KEYS = arrayOf("Required technologies", "Produced by", "Consumed by", "Used as fuel by")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_item_detail)

        setSupportActionBar(findViewById(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "Item Details"
        }

        showProgress()
        OkHttp()
                .setPath("/item")
                .setBody(JSONObject().put("name", intent.getStringExtra("link")).toString())
                .setListener { res, err ->
                    err ?: setupView(Gson().fromJson(res, ItemInfo::class.java))
                    // Hides the spinner on both success and error.
                    hideProgress()
                }
                .execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_home -> {
                // CLEAR_TASK with NEW_TASK drops the activities of the current task, so
                // MainActivity starts alone. This branch and the wiki branch do not return true
                // and fall through to the super call below.
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            R.id.action_wiki_web -> {
                Util.getCustomTabsIntent(this)
                        .launchUrl(this, Uri.parse(Constant.FACTORIO_HOST + intent.getStringExtra("link")))
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupView(info: ItemInfo) {
        Picasso.with(this).load(Constant.FACTORIO_HOST + info.target.resource).into(findViewById<ImageView>(R.id.img_target))
        findViewById<ImageView>(R.id.img_target).setBackgroundColor(Util.getColor(info.target.color))
        findViewById<TextView>(R.id.txt_target_name).text = info.target.name
        findViewById<TextView>(R.id.txt_target_category).text = info.target.category

        // Registered before the first showMaterials call. The radio group stays hidden unless
        // materialInfo holds two or more modes.
        findViewById<RadioGroup>(R.id.rg_mode).setOnCheckedChangeListener { _, radioButtonId ->
            when (radioButtonId) {
                R.id.rb_mode0 -> showMaterials(info, "Normal mode")
                R.id.rb_mode1 -> showMaterials(info, "Expensive mode")
            }
        }

        // A reply with the combined key shows that entry; otherwise "Normal mode" is shown first.
        if (info.materialInfo.containsKey("Normal mode & expensive mode")) {
            showMaterials(info, "Normal mode & expensive mode")
        } else {
            showMaterials(info, "Normal mode")
        }

        showProperties(info)

        showApplicable(info.applicableInfo)
    }

    private fun showMaterials(info: ItemInfo, mode: String) {
        when (info.materialInfo.size) {
            0, 1 -> findViewById<RadioGroup>(R.id.rg_mode).visibility = View.GONE
            else -> findViewById<RadioGroup>(R.id.rg_mode).visibility = View.VISIBLE
        }

        // A missing or empty mode hides both cards. A non-empty mode must hold both "Recipe" and
        // "Total Raw", or the !! throws.
        if ((info.materialInfo[mode]?.size ?: 0) > 0) {
            val recipeItems = info.materialInfo[mode]!!["Recipe"]!!
            val rawItems = info.materialInfo[mode]!!["Total Raw"]!!

            findViewById<CardView>(R.id.layout_recipe).visibility = if (recipeItems.size > 0) View.VISIBLE else View.GONE
            findViewById<CardView>(R.id.layout_raw).visibility = if (rawItems.size > 0) View.VISIBLE else View.GONE
            addMaterials(findViewById<RecyclerView>(R.id.recycler_view_recipe), recipeItems, info.target.name)
            addMaterials(findViewById<RecyclerView>(R.id.recycler_view_raw), rawItems, info.target.name)
        } else {
            findViewById<CardView>(R.id.layout_recipe).visibility = View.GONE
            findViewById<CardView>(R.id.layout_raw).visibility = View.GONE
        }
    }
    
    // Lists the materials, leaving out the item itself
    private fun addMaterials(recyclerView: RecyclerView, items: ArrayList<SimpleItem>, name: String) {
        // Removes only the first name match, ignoring case, and changes the list held in info
        // itself. Later passes over the same mode therefore find the item already gone.
        for (item in items) {
            if (item.name.equals(name, true)) {
                items.remove(item)
                // Stops right after the removal, because iterating on after removing from the list
                // would throw ConcurrentModificationException.
                break
            }
        }

        // The span count below is capped at 4 and kept at least 1: for example, 6 items give 4
        // columns, 3 give 3, and 0 give 1.
        recyclerView.adapter = ApplicableItemAdapter(this, items, true)
        (recyclerView.layoutManager as GridLayoutManager).spanCount =  if (items.size >= 4) 4 else maxOf(items.size, 1)
    }

    private fun showProperties(info: ItemInfo) {
        if (info.additionalInfo.size > 0) {
            findViewById<CardView>(R.id.layout_property).visibility = View.VISIBLE

            // Each entry of additionalInfo becomes one key/value row appended to the property
            // list, in the map's iteration order.
            for ((key, value) in info.additionalInfo) {
                val layoutPropertyItem = layoutInflater.inflate(R.layout.layout_property_item, null)
                layoutPropertyItem.findViewById<TextView>(R.id.txt_property_key).text = key
                layoutPropertyItem.findViewById<TextView>(R.id.txt_property_value).text = value
                findViewById<LinearLayout>(R.id.layout_property_list).addView(layoutPropertyItem)
            }
        } else {
            findViewById<CardView>(R.id.layout_property).visibility = View.GONE
        }
    }

    private fun showApplicable(applicableInfo: LinkedHashMap<String, ArrayList<SimpleItem>>) {
        // Clears earlier sections so that repeated calls do not stack duplicate views.
        findViewById<LinearLayout>(R.id.layout_applicables).removeAllViews()
        for (applicableKey in APPLICABLE_KEYS) {
            // Keys that are absent or map to empty lists are skipped, so addApplicable never
            // receives an empty list.
            if (applicableInfo.containsKey(applicableKey) && applicableInfo[applicableKey]!!.size > 0) {
                val applicableView = addApplicable(applicableKey, applicableInfo[applicableKey]!!)
                findViewById<LinearLayout>(R.id.layout_applicables).addView(applicableView)
            }
        }
    }

    private fun addApplicable(title: String, items: ArrayList<SimpleItem>): View {
        val applicableView = layoutInflater.inflate(R.layout.layout_applicable, null)
        val recycler = applicableView.findViewById<RecyclerView>(R.id.recycler_view_applicable)
        // The adapter's third argument is false only for the "Required technologies" section. The
        // span count set next is min(size, 4), and it is never 0 because showApplicable filters
        // out empty lists.
        recycler.adapter = ApplicableItemAdapter(this, items, !TextUtils.equals(title, APPLICABLE_KEYS[0]))
        (recycler.layoutManager as GridLayoutManager).spanCount =  if (items.size >= 4) 4 else items.size
        applicableView.findViewById<TextView>(R.id.txt_applicable_title).text = title
        return applicableView
    }
}
