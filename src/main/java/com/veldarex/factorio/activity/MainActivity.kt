/*
 * Builds the home screen. On create it posts an empty JSON object to the /home path through
 * OkHttp. The reply, or the bundled home.json asset if there is an error, is parsed with Gson into
 * a HomeInfo and passed to initView. initView fills the pager and links it with the bottom
 * navigation both ways: tapping a tab moves the pager, and swiping checks the matching tab, which
 * prevBottomNavigation tracks. The options menu opens a profile, shares a store link, asks for a
 * rating or starts a feedback email.
 */
package com.veldarex.factorio.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import com.veldarex.factorio.R
import com.veldarex.factorio.adapter.HomePagerAdapter
import com.veldarex.factorio.model.HomeInfo
import com.veldarex.factorio.network.OkHttp
import com.veldarex.nativedialog.ButtonClickListener
import com.veldarex.nativedialog.ButtonType
import com.veldarex.nativedialog.NDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class MainActivity : BaseActivity() {
    /**
     * Holds the tab that is checked now. onPageSelected unchecks it before it checks the new one,
     * and initView sets it to item 0.
     */
    private var prevBottomNavigation: MenuItem? = null

    private val TAG = MainActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // setContentView must run before this, because initView, which the listener calls, uses
        // view_pager and bottom_navigation.
        OkHttp()
        .setPath("/home")
        .setBody(JSONObject().toString())
        .setListener{ res: String?, err: String? ->
            if (err != null) {
                // Request failed: fall back to the bundled home.json
                val buf = StringBuilder()
                // The asset is read one line at a time and the lines are joined. The joined text
                // is then parsed the same way as a server reply.
                val reader = BufferedReader(InputStreamReader(assets.open("home.json"), "UTF-8"))
                var line: String?
                do {
                    line = reader.readLine()
                    if (line == null) {
                        break
                    }
                    buf.append(line)
                } while (true)
                reader.close()
                initView(Gson().fromJson(buf.toString(), HomeInfo::class.java))
            }
            else {
                initView(Gson().fromJson(res, HomeInfo::class.java))
            }
        }
        .execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each branch starts its intent and then reaches the super call, so the method returns the
        // super result even for items it handled.
        when (item.itemId) {
            R.id.action_instagram -> {
                val uri = Uri.parse("http://instagram.com/_u/sample_user")
                val iInstagram = Intent(Intent.ACTION_VIEW, uri)
                // Setting the package targets the dedicated app. If that app is missing,
                // startActivity throws ActivityNotFoundException, and the catch opens the web
                // profile with no package set.
                iInstagram.`package` = "com.instagram.android"

                try {
                    startActivity(iInstagram)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample_user")))
                }
            }
            R.id.action_share -> {
                val iShare = Intent(Intent.ACTION_SEND)
                iShare.type = "text/plain"
                // The shared text is the store page of this app, built from its own package name.
                iShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
                startActivity(Intent.createChooser(iShare, "Select Application for Sharing"))
            }
            R.id.action_rate -> {
                val nDialog = NDialog(this, ButtonType.TWO_BUTTON)
                nDialog.setMessage(R.string.rate_please)
                nDialog.setNegativeButtonText(R.string.rate_later)
                nDialog.setPositiveButtonText(R.string.rate_now)
                nDialog.setNegativeButtonTextColor(R.color.gray9)
                // Only the positive button gets a listener. It opens the market URI for this
                // package.
                nDialog.setPositiveButtonClickListener(object : ButtonClickListener {
                    override fun onClick(button: Int) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    }
                })
                nDialog.show()
            }
            R.id.action_feedback -> {
                val iEmail = Intent(Intent.ACTION_SEND)
                iEmail.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                // The message/rfc822 type in a chooser offers apps that handle mail. The recipient
                // goes in EXTRA_EMAIL as an array.
                iEmail.type = "message/rfc822"
                startActivity(Intent.createChooser(iEmail, "Select Email Application"))


            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * homeInfo.info must hold pages keyed 0 to 3, the four pages HomePagerAdapter reports.
     */
    private fun initView(homeInfo: HomeInfo) {
        val manager = supportFragmentManager
        val adapter = HomePagerAdapter(manager, homeInfo.info)
        view_pager.adapter = adapter
        view_pager.currentItem = 0

        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            // For example, a swipe from page 0 to page 2 unchecks item 0 and checks menu item 2.
            // This only works if the menu order matches the page order.
            override fun onPageSelected(position: Int) {
                if (prevBottomNavigation != null)
                prevBottomNavigation!!.isChecked = false
                prevBottomNavigation = bottom_navigation.menu.getItem(position)
                prevBottomNavigation!!.isChecked = true
            }

        })

        bottom_navigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Each tab id maps to a fixed page index. Returning true shows the tab as
                // selected, and any other id returns false.
                return when(item.itemId) {
                    R.id.action_0 -> {view_pager.currentItem = 0;true}
                    R.id.action_1 -> {view_pager.currentItem = 1;true}
                    R.id.action_2 -> {view_pager.currentItem = 2;true}
                    R.id.action_3 -> {view_pager.currentItem = 3;true}
                    else -> false
                }
            }
        })

        // This sets the tracker to the first tab, which matches currentItem 0 set above.
        prevBottomNavigation = bottom_navigation.menu.getItem(0)
    }
}
