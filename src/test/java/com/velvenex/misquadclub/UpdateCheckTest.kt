/*
 * Checks the update offer made when MainActivity starts. The Siren dialog is found among shown
 * dialogs by its Actualizar text and must show the app name. Its update button must open the
 * package's Play Store page, and MainActivity logs each listener event under its own tag.
 */
package com.velvenex.misquadclub

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class UpdateCheckTest : AppTest() {

    /**
     * Collects every TextView in a view tree depth first, so buttons, which are TextViews, are
     * found too.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun updateDialog(): Dialog {
        // Matching a showing dialog by its Actualizar text picks the update offer out of any other
        // dialogs on screen.
        val offered = { d: Dialog -> d.isShowing && texts(d.window!!.decorView).any { it.text == "Actualizar" } }
        waitFor("the update dialog") { ShadowDialog.getShownDialogs().any(offered) }
        return ShadowDialog.getShownDialogs().last(offered)
    }

    private fun click(dialog: Dialog, button: String) = texts(dialog.window!!.decorView).first { it.text == button }.performClick()

    private fun logged(event: String) = ShadowLog.getLogsForTag("MainActivity").any { it.msg == event }

    @Test
    fun aNewerVersionIsOfferedAndUpdateOpensTheStore() {
        val main = startMain()
        val dialog = updateDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.text == main.getString(R.string.app_name) })
        assertTrue(logged("onShowUpdateDialog"))

        click(dialog, "Actualizar")
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.velvenex.misquadclub", store.dataString)
        assertTrue(logged("onLaunchGooglePlay"))
    }
}
