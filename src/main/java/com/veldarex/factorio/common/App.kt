/*
 * Exposes the running Application statically; get() returns null until onCreate has run.
 */
package com.veldarex.factorio.common

import android.app.Application

class App : Application() {
    companion object {
        private var mInstance: App? = null

        fun get(): App? = mInstance
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
    }

}
