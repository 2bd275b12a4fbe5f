/*
 * Feeds Firebase messages to the app's FirebaseMessagingService and checks the notification it
 * posts. It then starts MainActivity with a url extra, as a tapped notification would, and checks
 * the dialog that offers the link. A message with a notification title and body posts one
 * notification that opens MainActivity; a data-only message posts nothing. Confirm opens a browser
 * only when the text is a link.
 */
package com.velvenex.misquadclub

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT
import com.velvenex.misquadclub.model.firebase.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NotificationsTest : AppTest() {

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun deliver(extras: Bundle) {
        // Starting the service with an ACTION_MESSAGING_EVENT intent hands the extras to
        // Firebase's message handling, as if the message had been delivered.
        Robolectric.buildService(FirebaseMessagingService::class.java, Intent(ACTION_MESSAGING_EVENT).putExtras(extras))
            .create().startCommand(0, 1)
    }

    @Test
    fun aPushMessagePostsANotificationThatOpensMainActivity() {
        // Keys prefixed gcm.notification. form the notification part of the message; keys without
        // that prefix are data only.
        deliver(Bundle().apply {
            putString("gcm.notification.title", "Convocatoria")
            putString("gcm.notification.body", "Entrenamiento a las 19:00")
        })
        assertNotNull(notifications.getNotificationChannel("com.velvenex.misquadclubs.channelId"))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("Convocatoria", shadowOf(posted).contentTitle)
        assertEquals("Entrenamiento a las 19:00", shadowOf(posted).contentText)
        // The content intent must target MainActivity, so tapping the notification opens it.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aMessageWithoutANotificationBodyPostsNothing() {
        // equipo is data only, with no notification body, so nothing may be posted.
        deliver(Bundle().apply { putString("equipo", "11") })
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    /**
     * Picks the newest shown dialog that has a textContent view, which tells the link dialog apart
     * from other dialogs, such as an update offer.
     */
    private fun linkDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.textContent) != null }

    /**
     * Starts MainActivity with the url extra and requires the dialog to show that text unchanged.
     */
    private fun startFromNotification(url: String): MainActivity {
        val main = startMain(Intent(app, MainActivity::class.java).putExtra("url", url))
        assertEquals(url, linkDialog()!!.findViewById<TextView>(R.id.textContent).text.toString())
        return main
    }

    @Test
    fun aNotificationLinkIsOfferedAndConfirmOpensItInTheBrowser() {
        val main = startFromNotification("https://club.example/convocatoria")
        linkDialog()!!.findViewById<View>(R.id.btnConfirmCon).performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://club.example/convocatoria", browser.dataString)
        assertFalse(linkDialog()!!.isShowing)
    }

    @Test
    fun textThatIsNoLinkOnlyClosesAndCancelCloses() {
        // For plain text, confirm only closes the dialog and starts nothing. The activity is
        // started a second time for the cancel case so that the dialog is fresh.
        var main = startFromNotification("Partido aplazado")
        linkDialog()!!.findViewById<View>(R.id.btnConfirmCon).performClick()
        assertFalse(linkDialog()!!.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)

        main = startFromNotification("Partido aplazado")
        linkDialog()!!.findViewById<View>(R.id.btnCancelarCon).performClick()
        assertFalse(linkDialog()!!.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun withoutTheExtraNoLinkDialogShows() {
        startMain()
        assertNull(linkDialog())
    }
}
