package com.velvenex.misquadclub

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Environment
import android.os.Looper
import android.view.View
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.velvenex.misquadclub.model.RestHelper
import es.voghdev.pdfviewpager.library.PDFViewPager
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs under Robolectric with the Application from the manifest, against the stub server that
 * `mvn test` starts. MainActivity's toolbar image animates for ever, so frames only run as the
 * test moves the clock on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun freshState() {
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Environment.getExternalStorageDirectory().mkdirs()
        RestHelper.getInstance().apply {
            teams = null
            teamSelected = null
            matchSelected = null
            urlToLoad = null
        }
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** The preferences named after app_name, which hold the session. */
    fun squadPrefs(): SharedPreferences = app.getSharedPreferences(app.getString(R.string.app_name), 0)

    /** Runs the main looper for [millis] of simulated time, in steps so that animations run frame by frame. */
    fun idle(millis: Long = 0) {
        var left = millis
        do {
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
    }

    /** Lets the server's answers reach the main looper until [condition] holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(30)
            idle(50)
        }
    }

    /** Lets answers on their way reach the main looper for [millis] of real time. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        waitFor("$millis ms to pass") { System.currentTimeMillis() > end }
    }

    /** The view with [id] in MainActivity, once a section has put it on the screen. */
    fun <T : View> viewOf(main: MainActivity, id: Int): T {
        waitFor("view ${main.resources.getResourceEntryName(id)}") { main.findViewById<View>(id) != null }
        return main.findViewById(id)
    }

    fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    fun login(main: MainActivity, user: String, password: String, remember: Boolean = false) {
        main.findViewById<EditText>(R.id.user_edittext).setText(user)
        main.findViewById<EditText>(R.id.passwd_edittext).setText(password)
        main.findViewById<CheckBox>(R.id.remember_me).isChecked = remember
        main.findViewById<View>(R.id.ok_button).performClick()
        idle(700)
    }

    /** MainActivity on the teams section, logged in as [user]. */
    fun loggedIn(user: String = CLUB, password: String = CLUB_PASSWORD): MainActivity {
        val main = startMain()
        login(main, user, password)
        waitFor("the teams section") { main.supportFragmentManager.findFragmentByTag("teams")?.isResumed == true }
        return main
    }

    /** The SweetAlertDialog shown last, while it shows. */
    fun sweetDialog(): SweetAlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<SweetAlertDialog>().lastOrNull { it.isShowing }

    /** The row of the teams list at [position], once the teams have loaded. */
    fun teamRow(main: MainActivity, position: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.recyclerTeam)
        waitFor("the teams") { list.adapter?.itemCount == 4 }
        return row(list, position)
    }

    /** The row of [list] at [position], scrolled to and laid out. */
    fun row(list: RecyclerView, position: Int): View {
        idle(100)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The document viewer's pager, once the document named by [what] has been loaded into it. */
    fun shownPdf(main: MainActivity, what: String): PDFViewPager {
        val pager = viewOf<PDFViewPager>(main, R.id.pdfViewPager)
        waitFor(what) { pager.adapter != null }
        return pager
    }

    /** The text that a PDF pager shows on [page]. */
    fun pageText(pager: ViewPager, page: Int = 0): String {
        val view = pager.adapter!!.instantiateItem(pager, page) as ViewGroup
        return (view.getChildAt(0) as TextView).text.toString()
    }

    companion object {
        init {
            // As on the device: Retrofit and OkHttp take the Android platform, so answers reach
            // the app on the main thread.
            System.setProperty("java.vm.name", "Dalvik")
        }

        const val CLUB = "club@balonmano.example"
        const val CLUB_PASSWORD = "club1234"
        const val DELEGADO = "delegado@balonmano.example"
        const val DELEGADO_PASSWORD = "delegado1234"
    }
}
