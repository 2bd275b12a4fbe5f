/*
 * Checks SplashActivity's timed hand-off. It shows a loading text and indicator and starts nothing
 * before 4.9 s; it then starts MainActivity with the pushId extra passed on. MainActivity opens on
 * the login form with no toolbar, and a splash destroyed early starts nothing.
 */
package com.velvenex.misquadclub

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.wang.avi.AVLoadingIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    @Test
    fun splashShowsLoadingThenOpensMainActivityOnTheLoginForm() {
        val launch = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("pushId", "42")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<TextView>(R.id.loading).visibility)
        assertEquals(View.VISIBLE, splash.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility)

        // 4.9 s, then 1.5 s more, brackets the start: nothing has started at 4900 ms, and
        // MainActivity has started by 6400 ms.
        idle(4900)
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        idle(1500)

        val started = shadowOf(splash).nextStartedActivity
        assertNotNull(started)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("42", started.getStringExtra("pushId"))

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        idle()
        listOf(R.id.user_edittext, R.id.passwd_edittext, R.id.ok_button).forEach {
            assertEquals(View.VISIBLE, main.findViewById<View>(it).visibility)
        }
        assertEquals(View.GONE, main.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun aSplashLeftBeforeItsTimeOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(1000)
        // Destroyed at 1 s and then idled 6 s more, well past the time the first test needs, the
        // splash must still start nothing, so its delayed start has to be dropped.
        splash.pause().stop().destroy()
        idle(6000)
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity())
    }
}
