/*
 * Guards showModalPdf behind the storage-write permission. If the permission is held, the PDF
 * opens at once. If not, the title and url are kept in a pending request, and either the rationale
 * is shown for it or the system dialog is opened. The fragment's own result callback has to
 * forward to onRequestPermissionsResult here. That function grants the pending request or reports
 * denial, then clears it.
 */
package com.velvenex.misquadclub.module.fragment

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SHOWMODALPDF = 1

internal val PERMISSION_SHOWMODALPDF =
    arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * File-level, so only one request is pending across all fragment instances; a new call replaces
 * the earlier one.
 */
private var PENDING_SHOWMODALPDF: GrantableRequest? = null

fun MatchOrganoFragment.showModalPdfWithPermissionCheck(titulo: String, url: String) {
    val context = activity
    if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_SHOWMODALPDF)) {
        showModalPdf(titulo, url)
    } else {
        PENDING_SHOWMODALPDF = MatchOrganoFragmentShowModalPdfPermissionRequest(this, titulo, url)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWMODALPDF)) {
            val request = PENDING_SHOWMODALPDF
            if (request != null)
                showRationaleForWriteCall(request)
        } else {
            requestPermissions(PERMISSION_SHOWMODALPDF, REQUEST_SHOWMODALPDF)
        }
    }
}

fun MatchOrganoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWMODALPDF -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_SHOWMODALPDF?.grant()
            } else {
                // A denial with no rationale to show is treated as "never ask again".
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWMODALPDF)) {
                    showNeverAskForWriteCall()
                } else {
                    showDeniedForWriteCall()
                }
            }
            PENDING_SHOWMODALPDF = null
        }
    }
}
