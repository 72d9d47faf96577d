/*
 * Gives every screen a shared base layout: onCreate installs it, and the overridden setContentView
 * inflates each subclass layout into that layout's container frame. Subclasses must therefore call
 * super.onCreate before setting their content. Small helpers log, show toasts and toggle the
 * progress bar that the base layout holds.
 */
package com.veldarex.factorio.activity

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.veldarex.factorio.R
import com.veldarex.factorio.util.LogUtil

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass version directly, because going through the override would look for
        // a container that does not exist yet.
        super.setContentView(R.layout.activity_base)
    }

    // Child layouts are placed inside the base layout's container
    override fun setContentView(layoutResID: Int) {
        val layoutView = layoutInflater.inflate(layoutResID, null)
        findViewById<FrameLayout>(R.id.container).addView(layoutView)
    }

    fun ll(message: String) = LogUtil.e("TEST LOG", message)
    fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    fun toast(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun showProgress() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
    }

    fun hideProgress() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
    }

}
