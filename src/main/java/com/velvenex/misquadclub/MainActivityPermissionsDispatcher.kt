/*
 * Gates MainActivity's phone feature behind the CALL_PHONE runtime permission. The check runs
 * showTelephone at once when the permission is held. Otherwise it hands MainActivity a request
 * object for its rationale UI, or it asks the system directly. The answer returns through
 * onRequestPermissionsResult with REQUEST_SHOWTELEPHONE. That function does not override the
 * activity's own callback, so the activity must route results to it.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.velvenex.misquadclub

import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SHOWTELEPHONE = 0

internal val PERMISSION_SHOWTELEPHONE = arrayOf("android.permission.CALL_PHONE")

fun MainActivity.showTelephoneWithPermissionCheck() {
    when {
        PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWTELEPHONE) ->
            showTelephone()
        PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWTELEPHONE) ->
            showRationaleForPhoneCall(MainActivityShowTelephonePermissionRequest(this))
        else ->
            ActivityCompat.requestPermissions(this, PERMISSION_SHOWTELEPHONE, REQUEST_SHOWTELEPHONE)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Results for any other request code are ignored here.
    when (requestCode) {
        REQUEST_SHOWTELEPHONE -> {
            when {
                PermissionUtils.verifyPermissions(*grantResults) ->
                    showTelephone()
                // A denial that the system no longer offers a rationale for is treated as
                // permanent (never ask again). A denial with a rationale still available counts as
                // an ordinary refusal.
                !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWTELEPHONE) ->
                    showNeverAskForPhoneCall()
                else ->
                    showDeniedForPhoneCall()
            }
        }
    }
}
