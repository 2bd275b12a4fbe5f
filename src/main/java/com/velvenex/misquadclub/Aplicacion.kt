/*
 * Sets up process-wide services at app start: it keeps a static handle to the application object,
 * starts Fabric with Crashlytics in debuggable mode, and sets Calligraphy's default font.
 */
package com.velvenex.misquadclub

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class Aplicacion : MultiDexApplication() {
    companion object {
        /**
         * This lateinit field is set only in onCreate, so reading instance before then throws.
         */
        private lateinit var mInstance: Aplicacion
        val instance: Aplicacion
            get() = mInstance
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        Fabric.with(Fabric.Builder(this).kits(Crashlytics())
                .debuggable(true).build())
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/helvetica-regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
    }
}
