/*
 * Lets the user recolour up to two uniform sets of the selected team and send them to the server.
 * onViewCreated takes a clone of RestHelper's teamSelected, paints it with printUniforms and wires
 * each garment panel to showModalNumColor. That method asks whether the garment gets one colour or
 * two and hands off to showModalSelColor, whose picker writes hex strings into the clone and
 * repaints. The save button passes the clone to RestHelper.sendUniforms with this fragment as
 * listener. Only uniformsSendOK copies the edited uniforms back into teamSelected, so leaving
 * without a successful send discards the edits.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorSelectedListener
import com.velvenex.misquadclub.GlideApp
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMUniformListener
import com.velvenex.misquadclub.model.pojos.TeamsResponse

import es.dmoral.toasty.Toasty

import kotlin.jvm.JvmStatic

/**
 * Every cast of act assumes the host is MainActivity. Implementing ClubRFEBMUniformListener lets
 * RestHelper report the result of sendUniforms through uniformsSendOK and uniformsSendKO.
 */
class EquipacionFragment : Fragment(), ClubRFEBMUniformListener {

    /**
     * Set in onAttach only when the context is an Activity, otherwise it stays null; the two send
     * callbacks test it for null before touching the UI.
     */
    var act: Activity? = null
    /**
     * Obtained from MainActivity.getSquadPref in onViewCreated. It holds the help banner flag and
     * counter, the club image URL and the token sent with the uniforms.
     */
    var preferencias: SharedPreferences? = null

    /**
     * Working copy cloned from RestHelper's teamSelected. Every colour edit lands here, and the
     * shared team only receives it in uniformsSendOK.
     */
    private var team: TeamsResponse.Team? = null

    /**
     * Garment slot codes that showModalNumColor and the save handler switch on. Codes 0 to 3
     * address uniforms[0] and 4 to 7 address uniforms[1], each covering shirt and shorts for
     * player and goalkeeper. The values must stay distinct for each when branch to pick the right
     * field.
     */
    private val PARAM_CAM_PLAY_1 = 0
    private val PARAM_CAM_POR_1 = 1
    private val PARAM_PAN_PLAY_1 = 2
    private val PARAM_PAN_POR_1 = 3
    private val PARAM_CAM_PLAY_2 = 4
    private val PARAM_CAM_POR_2 = 5
    private val PARAM_PAN_PLAY_2 = 6
    private val PARAM_PAN_POR_2 = 7

    private var typeColor = 0

    /**
     * Takes no arguments: all state comes from RestHelper and the activity's preferences once the
     * view exists.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            EquipacionFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_equipacion, container, false)
    }

    override fun onAttach(ctx: Context?) {
        super.onAttach(ctx)
        if (ctx is Activity) {
            act = ctx
        }
    }

    /**
     * Reports the uniform editor section to MainActivity each time the fragment returns to the
     * foreground.
     */
    override fun onResume() {
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_EQUIPACION)
        super.onResume()
    }

    /**
     * Calls stopSendUniforms on every pause, whether or not the save button started a send.
     */
    override fun onPause() {
        RestHelper.getInstance().stopSendUniforms()
        super.onPause()
    }

    /**
     * Builds the whole editor once the layout exists. The order matters: the clone must be taken
     * before printUniforms and before any listener runs, because they all dereference team with
     * !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every later use of preferencias goes through !!, so this assignment must come before the
        // banner logic and the click handlers.
        preferencias = (act as MainActivity).getSquadPref()

        // Without a selected team there is nothing to edit, so the else branch backs out through
        // the activity. The overlay close buttons below are wired in either case.
        if (RestHelper.getInstance().teamSelected != null) {
            // The help banner is shown while the flag is true, and each display bumps a counter
            // stored next to the flag.
            if (preferencias!!.getBoolean("mostrarHelpTeam", true)) {
                var i = preferencias!!.getInt("mostrarHelpTeamNum", 0)
                preferencias!!.edit().putInt("mostrarHelpTeamNum", ++i).apply()
                requireView().findViewById<RelativeLayout>(R.id.contentHelp).visibility =
                    View.VISIBLE
                // Example: on the first visit the counter goes from 0 to 1 and the banner shows.
                // On the visit that makes it 11 the banner still appears but the flag is cleared,
                // so it shows at most 11 times unless dismissed sooner.
                if(i>10){
                    preferencias!!.edit().putBoolean("mostrarHelpTeam", false).apply()
                }
            }else{
                requireView().findViewById<RelativeLayout>(R.id.contentHelp).visibility = View.GONE
            }
            // Tapping the banner offers to switch it off for good. Confirming clears the same flag
            // the counter uses; cancelling leaves the count running.
            requireView().findViewById<RelativeLayout>(R.id.contentHelp)
                .setOnClickListener {
                SweetAlertDialog(act, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.titu_help))
                    .setContentText(getString(R.string.desc_help))
                    .setConfirmText(getString(R.string.eliminar))
                    .setCancelText(getString(R.string.cancelar))
                    .setConfirmClickListener {
                        it.dismissWithAnimation()
                        preferencias!!.edit().putBoolean("mostrarHelpTeam", false).apply()
                        requireView().findViewById<RelativeLayout>(R.id.contentHelp).visibility =
                            View.GONE
                    }
                    .setCancelClickListener { it.dismissWithAnimation() }
                    .show()
            }
            // Edits go to this clone so that changes that are never sent, or whose send fails, do
            // not reach RestHelper's teamSelected.
            team = RestHelper.getInstance().teamSelected!!.clone()
            // Painted before the listeners are set, so the panels already show the stored colours
            // when the user first taps them.
            printUniforms()

            // Each kit's garments are offered only when the team has that kit.
            if (team!!.uniforms.size > 0) {
                requireView().findViewById<RelativeLayout>(R.id.contCamPlay1).setOnClickListener {
                    showModalNumColor(PARAM_CAM_PLAY_1)
                }
                requireView().findViewById<RelativeLayout>(R.id.contPanPlay1).setOnClickListener {
                    showModalNumColor(PARAM_PAN_PLAY_1)
                }
                requireView().findViewById<RelativeLayout>(R.id.contCamPor1).setOnClickListener {
                    showModalNumColor(PARAM_CAM_POR_1)
                }
                requireView().findViewById<RelativeLayout>(R.id.contPanPor1).setOnClickListener {
                    showModalNumColor(PARAM_PAN_POR_1)
                }
            }
            // A team with a single uniform leaves the set-2 panels without listeners, which keeps
            // index 1 out of the save handler's reach.
            if (team!!.uniforms.size > 1) {
                requireView().findViewById<RelativeLayout>(R.id.contCamPlay2).setOnClickListener {
                    showModalNumColor(PARAM_CAM_PLAY_2)
                }
                requireView().findViewById<RelativeLayout>(R.id.contPanPlay2).setOnClickListener {
                    showModalNumColor(PARAM_PAN_PLAY_2)
                }
                requireView().findViewById<RelativeLayout>(R.id.contCamPor2).setOnClickListener {
                    showModalNumColor(PARAM_CAM_POR_2)
                }
                requireView().findViewById<RelativeLayout>(R.id.contPanPor2).setOnClickListener {
                    showModalNumColor(PARAM_PAN_POR_2)
                }
            }


            // The club image comes from the urlClub preference, cropped to a circle. When loading
            // fails, Glide shows the default_team drawable instead.
            GlideApp.with(act!!).load(preferencias!!.getString("urlClub", "")).circleCrop()
                .error(GlideApp.with(act!!).load(R.drawable.default_team))
                .into(requireView().findViewById(R.id.imgTeam))

            // Team name and subcategory pass through ConstantHelper.capitalize before display.
            requireView().findViewById<TextView>(R.id.txtTituTeam).text =
                ConstantHelper.capitalize(team!!.nombreEquipo)
            requireView().findViewById<TextView>(R.id.txtDescTeam).text =
                ConstantHelper.capitalize(team!!.subcategoria)

            // Shows the loading overlay, then sends the working copy with the stored token. The
            // overlay is hidden again in uniformsSendOK or uniformsSendKO.
            requireView().findViewById<TextView>(R.id.btnSaveEquipacion).setOnClickListener {
                (act as MainActivity).mostrarCargando()
                RestHelper.getInstance()
                    .sendUniforms(
                        this@EquipacionFragment,
                        preferencias!!.getString("token", ""),
                        team!!
                    )
            }
        } else {
            (act as MainActivity).onBackPressed()
        }


        // These buttons only hide their overlays; a colour already written into team stays there.
        requireView().findViewById<TextView>(R.id.btnCloseColor).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.contentColors).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.btnCancelColor).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.contentSelColors).visibility =
                View.GONE
        }

    }

    /**
     * Repaints every garment of up to two uniforms from the working copy. Each garment has two
     * halves. When the _1 colour is set, the overlay image is hidden and the first half takes _1.
     * The second half takes _2, or _1 again when _2 is null or empty, giving a solid garment. A
     * garment whose _1 is null or empty is left as it was, overlay included. The strings must be
     * in a form Color.parseColor accepts, such as "#3366cc", or that call throws
     * IllegalArgumentException.
     */
    private fun printUniforms() {
        if (team!!.uniforms.size > 0) {
            team!!.uniforms[0].apply {

                // Example: shirt_1 "#3366cc" with shirt_2 null paints both halves #3366cc. With
                // shirt_2 "#ffffff" the second half turns white.
                if (shirt_1 != null && shirt_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overCamPlay1).visibility = View.GONE
                    requireView().findViewById<View>(R.id.camBgPlay11)
                        .setBackgroundColor(Color.parseColor(shirt_1))

                    if (shirt_2 != null && shirt_2 != "") {
                        requireView().findViewById<View>(R.id.camBgPlay12)
                            .setBackgroundColor(Color.parseColor(shirt_2))
                    } else {
                        requireView().findViewById<View>(R.id.camBgPlay12)
                            .setBackgroundColor(Color.parseColor(shirt_1))
                    }
                }

                if (shorts_1 != null && shorts_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overPanPlay1).visibility = View.GONE
                    requireView().findViewById<View>(R.id.panBgPlay11)
                        .setBackgroundColor(Color.parseColor(shorts_1))

                    if (shorts_2 != null && shorts_2 != "") {
                        requireView().findViewById<View>(R.id.panBgPlay12)
                            .setBackgroundColor(Color.parseColor(shorts_2))
                    } else {
                        requireView().findViewById<View>(R.id.panBgPlay12)
                            .setBackgroundColor(Color.parseColor(shorts_1))
                    }
                }

                if (goalkeeper_shirt_1 != null && goalkeeper_shirt_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overCamPor1).visibility = View.GONE
                    requireView().findViewById<View>(R.id.camBgPor11)
                        .setBackgroundColor(Color.parseColor(goalkeeper_shirt_1))

                    if (goalkeeper_shirt_2 != null && goalkeeper_shirt_2 != "") {
                        requireView().findViewById<View>(R.id.camBgPor12)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shirt_2))
                    } else {
                        requireView().findViewById<View>(R.id.camBgPor12)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shirt_1))
                    }
                }

                if (goalkeeper_shorts_1 != null && goalkeeper_shorts_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overPanPor1).visibility = View.GONE
                    requireView().findViewById<View>(R.id.panBgPor11)
                        .setBackgroundColor(Color.parseColor(goalkeeper_shorts_1))

                    if (goalkeeper_shorts_2 != null && goalkeeper_shorts_2 != "") {
                        requireView().findViewById<View>(R.id.panBgPor12)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shorts_2))
                    } else {
                        requireView().findViewById<View>(R.id.panBgPor12)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shorts_1))
                    }
                }
            }
        }

        // Same painting for the second uniform, onto the views with 2 in their ids. It is skipped
        // when only one uniform exists.
        if (team!!.uniforms.size > 1) {
            team!!.uniforms[1].apply {

                if (shirt_1 != null && shirt_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overCamPlay2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.camBgPlay21)
                        .setBackgroundColor(Color.parseColor(shirt_1))

                    if (shirt_2 != null && shirt_2 != "") {
                        requireView().findViewById<View>(R.id.camBgPlay22)
                            .setBackgroundColor(Color.parseColor(shirt_2))
                    } else {
                        requireView().findViewById<View>(R.id.camBgPlay22)
                            .setBackgroundColor(Color.parseColor(shirt_1))
                    }
                }

                if (shorts_1 != null && shorts_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overPanPlay2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.panBgPlay21)
                        .setBackgroundColor(Color.parseColor(shorts_1))

                    if (shorts_2 != null && shorts_2 != "") {
                        requireView().findViewById<View>(R.id.panBgPlay22)
                            .setBackgroundColor(Color.parseColor(shorts_2))
                    } else {
                        requireView().findViewById<View>(R.id.panBgPlay22)
                            .setBackgroundColor(Color.parseColor(shorts_1))
                    }
                }

                if (goalkeeper_shirt_1 != null && goalkeeper_shirt_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overCamPor2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.camBgPor21)
                        .setBackgroundColor(Color.parseColor(goalkeeper_shirt_1))

                    if (goalkeeper_shirt_2 != null && goalkeeper_shirt_2 != "") {
                        requireView().findViewById<View>(R.id.camBgPor22)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shirt_2))
                    } else {
                        requireView().findViewById<View>(R.id.camBgPor22)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shirt_1))
                    }
                }

                if (goalkeeper_shorts_1 != null && goalkeeper_shorts_1 != "") {
                    requireView().findViewById<ImageView>(R.id.overPanPor2).visibility = View.GONE
                    requireView().findViewById<View>(R.id.panBgPor21)
                        .setBackgroundColor(Color.parseColor(goalkeeper_shorts_1))

                    if (goalkeeper_shorts_2 != null && goalkeeper_shorts_2 != "") {
                        requireView().findViewById<View>(R.id.panBgPor22)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shorts_2))
                    } else {
                        requireView().findViewById<View>(R.id.panBgPor22)
                            .setBackgroundColor(Color.parseColor(goalkeeper_shorts_1))
                    }
                }
            }

        }
    }

    /**
     * Opens the first overlay for one garment slot and fills its description with garment, wearer
     * and set names. It keeps the garment and wearer strings for the picker title. Both buttons
     * are rebound on each call, so they always act on the latest slot. The first asks for a single
     * colour (mode 0); the second starts a two-colour choice (mode 1).
     */
    private fun showModalNumColor(type: Int) {
        requireView().findViewById<RelativeLayout>(R.id.contentColors).visibility = View.VISIBLE

        // These stay empty only when type is outside the eight slot codes.
        var prenda = ""
        var user = ""

        when (type) {
            PARAM_CAM_PLAY_1 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.camiseta),
                    getString(R.string.jugador),
                    getString(R.string.equipacion1)
                )
                prenda = getString(R.string.camiseta)
                user = getString(R.string.jugador)
            }
            PARAM_CAM_POR_1 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.camiseta),
                    getString(R.string.portero),
                    getString(R.string.equipacion1)
                )
                prenda = getString(R.string.camiseta)
                user = getString(R.string.portero)
            }
            PARAM_PAN_PLAY_1 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.pantalon),
                    getString(R.string.jugador),
                    getString(R.string.equipacion1)
                )
                prenda = getString(R.string.pantalon)
                user = getString(R.string.jugador)
            }
            PARAM_PAN_POR_1 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.pantalon),
                    getString(R.string.portero),
                    getString(R.string.equipacion1)
                )
                prenda = getString(R.string.pantalon)
                user = getString(R.string.portero)
            }

            PARAM_CAM_PLAY_2 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.camiseta),
                    getString(R.string.jugador),
                    getString(R.string.equipacion2)
                )
                prenda = getString(R.string.camiseta)
                user = getString(R.string.jugador)
            }
            PARAM_CAM_POR_2 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.camiseta),
                    getString(R.string.portero),
                    getString(R.string.equipacion2)
                )
                prenda = getString(R.string.camiseta)
                user = getString(R.string.portero)
            }
            PARAM_PAN_PLAY_2 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.pantalon),
                    getString(R.string.jugador),
                    getString(R.string.equipacion2)
                )
                prenda = getString(R.string.pantalon)
                user = getString(R.string.jugador)
            }
            PARAM_PAN_POR_2 -> {
                requireView().findViewById<TextView>(R.id.txtDescColor)
                    .text = getString(
                    R.string.desc_colores,
                    getString(R.string.pantalon),
                    getString(R.string.portero),
                    getString(R.string.equipacion2)
                )
                prenda = getString(R.string.pantalon)
                user = getString(R.string.portero)
            }
        }

        // Hides this overlay before the picker opens, so only one overlay is visible at a time.
        requireView().findViewById<TextView>(R.id.btn1Color).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.contentColors).visibility = View.GONE
            showModalSelColor(prenda, user, type, 0)
        }

        requireView().findViewById<TextView>(R.id.btn2Color).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.contentColors).visibility = View.GONE
            showModalSelColor(prenda, user, type, 1)
        }
    }

    /**
     * Opens the picker overlay in one of three modes: 0 picks a single colour, 1 the first of two
     * colours, and 2 the second. The title and button label follow the mode. The save handler is
     * rebound on each call, so it captures the current type and mode. Mode 1 chains into mode 2 by
     * calling this method again, while modes 0 and 2 end by closing the overlay and repainting.
     */
    private fun showModalSelColor(prenda: String, user: String, type: Int, typeColor: Int) {
        requireView().findViewById<RelativeLayout>(R.id.contentSelColors).visibility = View.VISIBLE

        // Set here and again in the when below. Any mode other than 0, 1 or 2 keeps this plain
        // title.
        requireView().findViewById<TextView>(R.id.txtSelColor).text =
            getString(R.string.titu_sel_color, prenda, user)

        when (typeColor) {
            0 -> {
                requireView().findViewById<TextView>(R.id.btnSaveColor).text = getString(R.string.guardar)
                requireView().findViewById<TextView>(R.id.txtSelColor).text =
                    getString(R.string.titu_sel_color, prenda, user)
            }
            // The label reads "next" and the title gets the (1/2) suffix, showing that a second
            // pick follows.
            1 -> {
                requireView().findViewById<TextView>(R.id.btnSaveColor).text = getString(R.string.siguiente)
                requireView().findViewById<TextView>(R.id.txtSelColor).text =
                    getString(R.string.titu_sel_color, prenda, user) + "(1/2)"
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.btnSaveColor).text = getString(R.string.guardar)
                requireView().findViewById<TextView>(R.id.txtSelColor).text =
                    getString(R.string.titu_sel_color, prenda, user) + "(2/2)"
            }
        }

        // The preview shows the picked int as "#" plus its eight hex digits, an ARGB form that
        // parseColor accepts. Example: 0xFF3366CC gives "#ff3366cc". A new listener is added on
        // each call of this method.
        requireView().findViewById<ColorPickerView>(R.id.colorPicker)
            .addOnColorSelectedListener(OnColorSelectedListener {
                requireView().findViewById<TextView>(R.id.txtColorSelBack)
                    .setBackgroundColor(Color.parseColor("#" + Integer.toHexString(it)))
            })

        // Writes the picked colour into the field chosen by type and mode, then closes or
        // advances. The stored string drops the first two digits of toHexString, the alpha byte,
        // leaving "#RRGGBB". Example: selectedColor 0xFF3366CC gives "ff3366cc", then "3366cc",
        // stored as "#3366cc".
        requireView().findViewById<TextView>(R.id.btnSaveColor).setOnClickListener {

            // Set 1 writes uniforms[0] and set 2 writes uniforms[1]. Each set is offered only
            // when its uniform is in the list.
            when (type) {
                PARAM_CAM_PLAY_1 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[0].shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            // Mode 0 clears the second colour, so printUniforms falls back to
                            // shirt_1 for both halves.
                            team!!.uniforms[0].shirt_2 = null
                        }
                        // Mode 1 keeps the existing shirt_2 until step 2 overwrites it. If the
                        // picker is cancelled after step 1, the old second colour stays.
                        1 -> {
                            team!!.uniforms[0].shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        // Mode 2 fills only the second half, so a two-colour pick ends with
                        // shirt_1 from step 1 and shirt_2 from here.
                        2 -> {
                            team!!.uniforms[0].shirt_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                // The goalkeeper and shorts branches repeat the same three modes on their own pair
                // of fields.
                PARAM_CAM_POR_1 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[0].goalkeeper_shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[0].goalkeeper_shirt_2 = null
                        }
                        1 -> {
                            team!!.uniforms[0].goalkeeper_shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[0].goalkeeper_shirt_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                PARAM_PAN_PLAY_1 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[0].shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[0].shorts_2 = null
                        }
                        1 -> {
                            team!!.uniforms[0].shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[0].shorts_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                PARAM_PAN_POR_1 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[0].goalkeeper_shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[0].goalkeeper_shorts_2 = null
                        }
                        1 -> {
                            team!!.uniforms[0].goalkeeper_shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[0].goalkeeper_shorts_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                // Slots 4 to 7 repeat the pattern on uniforms[1], which exists whenever these
                // slots were reachable.
                PARAM_CAM_PLAY_2 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[1].shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[1].shirt_2 = null
                        }
                        1 -> {
                            team!!.uniforms[1].shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[1].shirt_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                PARAM_CAM_POR_2 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[1].goalkeeper_shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[1].goalkeeper_shirt_2 = null
                        }
                        1 -> {
                            team!!.uniforms[1].goalkeeper_shirt_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[1].goalkeeper_shirt_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                PARAM_PAN_PLAY_2 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[1].shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[1].shorts_2 = null
                        }
                        1 -> {
                            team!!.uniforms[1].shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[1].shorts_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
                PARAM_PAN_POR_2 -> {
                    when (typeColor) {
                        0 -> {
                            team!!.uniforms[1].goalkeeper_shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                            team!!.uniforms[1].goalkeeper_shorts_2 = null
                        }
                        1 -> {
                            team!!.uniforms[1].goalkeeper_shorts_1 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                        2 -> {
                            team!!.uniforms[1].goalkeeper_shorts_2 =
                                "#" + Integer.toHexString(requireView().findViewById<ColorPickerView>(R.id.colorPicker).selectedColor)
                                    .substring(2)
                        }
                    }
                }
            }
            // Modes 0 and 2 finish the pick by closing the picker and repainting from the working
            // copy. Nothing is sent until the save button is pressed.
            when (typeColor) {
                0, 2 -> {
                    requireView().findViewById<RelativeLayout>(R.id.contentSelColors).visibility =
                        View.GONE
                    printUniforms()
                }
                // Mode 1 reopens the picker in mode 2 for the same garment, which rebinds this
                // button for the second colour while the overlay stays visible.
                1 -> {
                    showModalSelColor(prenda, user, type, 2)
                }
            }
        }
    }

    /**
     * On a successful send, hides the loading overlay, copies the edited uniforms into
     * RestHelper's teamSelected and shows a success toast. The uniforms come from a further
     * clone() of the working copy rather than the working copy itself. When act is null all of
     * this is skipped, so teamSelected keeps its old uniforms.
     */
    override fun uniformsSendOK(isOk: Boolean) {
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            RestHelper.getInstance().teamSelected!!.uniforms = team!!.clone().uniforms
            Toasty.success(act!!, getString(R.string.success_equipacion)).show()
        }
    }

    /**
     * On a failed send, error code "20" shows a session warning and loads the login fragment. Any
     * other error shows a dialog whose confirm button resends the same working copy, so the user's
     * edits survive the failure.
     */
    override fun uniformsSendKO(error: String?) {
        if (act != null) {
            (act as MainActivity).ocultarCargando()
            (act as MainActivity).ocultarCargando()
            if (error == "20") {
                Toasty.warning(act!!, act!!.resources.getString(R.string.error_sesion)).show()
                (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_LOGIN)
            } else {
                SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Error")
                    .setContentText(resources.getString(R.string.error_conectividad))
                    .setConfirmText("Recargar")
                    .setCancelText("Cancelar")
                    .setConfirmClickListener {
                        it.dismissWithAnimation()
                        (act as MainActivity).mostrarCargando()
                        // The retry repeats the save button's call with this fragment as listener,
                        // so its result comes back to this method or to uniformsSendOK.
                        RestHelper.getInstance()
                            .sendUniforms(
                                this@EquipacionFragment,
                                preferencias!!.getString("token", null),
                                team!!
                            )
                    }.show()
            }
        }
    }
}
