/*
 * Drives the kit editor opened from a team row. It checks the garments painted from the stored
 * kits, picks colours by tapping the colour picker, saves, and reads the kit back twice: from
 * RestHelper's selected team and again through getTeamsByClub. A garment and a colour-count button
 * must be clicked before pick, which saves into that garment's swatches.
 */
package com.velvenex.misquadclub

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.flask.colorpicker.ColorPickerView
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMTeamListener
import com.velvenex.misquadclub.model.pojos.TeamsResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class KitEditorTest : AppTest() {

    private fun colour(main: MainActivity, id: Int) =
        (main.findViewById<View>(id).background as ColorDrawable).color

    /**
     * Integer.toHexString gives eight digits for an opaque colour, such as ffcc0000; dropping the
     * first two strips the alpha, giving #cc0000.
     */
    private fun hex(colour: Int) = "#" + Integer.toHexString(colour).substring(2)

    /** Touches the colour picker at a point and saves; returns the colour it picked, as stored. */
    private fun pick(main: MainActivity, x: Float, y: Float): String {
        idle(100)
        val picker = main.findViewById<ColorPickerView>(R.id.colorPicker)
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a tap, so the picker's selected colour
        // is set before the save click.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        main.findViewById<View>(R.id.btnSaveColor).performClick()
        return hex(picker.selectedColor)
    }

    private fun openEditor(team: Int = 0): MainActivity {
        val main = loggedIn()
        teamRow(main, team).findViewById<View>(R.id.imgEquipacion).performClick()
        viewOf<View>(main, R.id.btnSaveEquipacion)
        return main
    }

    @Test
    fun theKitsArePaintedAndAnEditedColourIsSavedAndServedBack() {
        val main = openEditor()
        // Expected values come from team 0's stored kit: a shirt in cc0000 and white, overCamPlay1
        // hidden and overCamPor2 shown.
        assertEquals(0xffcc0000.toInt(), colour(main, R.id.camBgPlay11))
        assertEquals(0xffffffff.toInt(), colour(main, R.id.camBgPlay12))
        assertEquals(View.GONE, main.findViewById<View>(R.id.overCamPlay1).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.overCamPor2).visibility)

        // Player shorts with one colour: a single pick is expected to fill both panBgPlay11 and
        // panBgPlay12.
        main.findViewById<View>(R.id.contPanPlay1).performClick()
        main.findViewById<View>(R.id.btn1Color).performClick()
        val picked = pick(main, 40f, 60f)
        assertNotEquals("#ffffff", picked)
        assertEquals(picked, hex(colour(main, R.id.panBgPlay11)))
        assertEquals(picked, hex(colour(main, R.id.panBgPlay12)))

        // The success toast marks the end of the save. Only after it is the selected team's first
        // uniform expected to hold the pick in shorts_1.
        main.findViewById<View>(R.id.btnSaveEquipacion).performClick()
        waitFor("the saved kits") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.success_equipacion) }
        assertEquals(picked, RestHelper.getInstance().teamSelected!!.uniforms[0].shorts_1)

        // Reading the teams again with the stored token checks that the colour is served back.
        // shorts_2 stays null because one colour was chosen.
        var served: List<TeamsResponse.Team>? = null
        RestHelper.getInstance().getTeamsByClub(object : ClubRFEBMTeamListener {
            override fun teamOK(teams: List<TeamsResponse.Team>) { served = teams }
            override fun teamKO(error: String?) {}
        }, squadPrefs().getString("token", null)!!, 1)
        waitFor("the teams") { served != null }
        assertEquals(picked, served!![0].uniforms[0].shorts_1)
        assertEquals(null, served!![0].uniforms[0].shorts_2)
    }

    @Test
    fun aTeamWithoutKitsOffersNoGarment() {
        val main = openEditor(2)
        main.findViewById<View>(R.id.contCamPlay1).performClick()
        main.findViewById<View>(R.id.contPanPor2).performClick()
        assertNotEquals(View.VISIBLE, main.findViewById<View>(R.id.contentColors).visibility)
    }

    @Test
    fun aGarmentCanTakeTwoColours() {
        val main = openEditor()
        main.findViewById<View>(R.id.contCamPor1).performClick()
        // With two colours the save button first reads siguiente, then guardar. The first pick
        // fills camBgPor11, the second fills camBgPor12, and the colour panel then closes.
        main.findViewById<View>(R.id.btn2Color).performClick()
        assertEquals(main.getString(R.string.siguiente), main.findViewById<TextView>(R.id.btnSaveColor).text.toString())
        val first = pick(main, 10f, 30f)
        assertEquals(main.getString(R.string.guardar), main.findViewById<TextView>(R.id.btnSaveColor).text.toString())
        val second = pick(main, 200f, 150f)
        assertNotEquals(first, second)
        assertEquals(first, hex(colour(main, R.id.camBgPor11)))
        assertEquals(second, hex(colour(main, R.id.camBgPor12)))
        assertEquals(View.GONE, main.findViewById<View>(R.id.contentSelColors).visibility)
    }

    @Test
    fun theHelpBannerCanBeDismissed() {
        val main = openEditor()
        val banner = main.findViewById<View>(R.id.contentHelp)
        assertEquals(View.VISIBLE, banner.visibility)
        // Clicking the banner only asks. The dialog's confirm hides it and stores mostrarHelpTeam
        // as false; the value is read here with true as the default, so the key must actually be
        // written.
        banner.performClick()
        sweetDialog()!!.findViewById<View>(R.id.confirm_button).performClick()
        assertEquals(View.GONE, banner.visibility)
        assertFalse(squadPrefs().getBoolean("mostrarHelpTeam", true))
    }
}
