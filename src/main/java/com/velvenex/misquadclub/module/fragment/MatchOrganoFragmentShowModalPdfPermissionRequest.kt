/*
 * Holds one pending PDF request: the title, the url and a weak reference to the fragment. proceed
 * asks for the permission again, cancel reports denial and grant opens the PDF.
 */
package com.velvenex.misquadclub.module.fragment

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class MatchOrganoFragmentShowModalPdfPermissionRequest(
    target: MatchOrganoFragment,
    private val titulo: String,
    private val url: String
) : GrantableRequest {

    /**
     * Every method returns quietly once the fragment has been collected, so nothing here keeps it
     * alive.
     */
    private val weakTarget: WeakReference<MatchOrganoFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(
            PERMISSION_SHOWMODALPDF,
            REQUEST_SHOWMODALPDF
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForWriteCall()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.showModalPdf(titulo, url)
    }
}
