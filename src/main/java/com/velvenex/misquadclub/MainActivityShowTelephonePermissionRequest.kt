/*
 * Lets MainActivity's rationale UI resume or abandon the phone permission flow. proceed repeats
 * the system request with the same code, and cancel reports a denial.
 */
package com.velvenex.misquadclub

import android.support.v4.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class MainActivityShowTelephonePermissionRequest(target: MainActivity) : PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep the activity alive. Both methods do nothing
     * once it is collected.
     */
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWTELEPHONE, REQUEST_SHOWTELEPHONE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForPhoneCall()
    }
}
