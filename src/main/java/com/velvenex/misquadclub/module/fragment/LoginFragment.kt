/*
 * Runs the login screen. A button click hides the keyboard and checks the email and password
 * fields. It then starts an animation and, 600 ms later, asks RestHelper to authenticate with this
 * fragment as the listener. The loggingIn flag blocks repeat clicks until loginOK or loginKO
 * clears it. On success the user data is saved to preferences and MainActivity moves to the teams
 * fragment. On failure a fail animation plays, followed by an error dialog. act comes from
 * onAttach, and the casts in onResume and loginOK need it to be a MainActivity.
 */
package com.velvenex.misquadclub.module.fragment

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton

import cn.pedant.SweetAlert.SweetAlertDialog

import com.rengwuxian.materialedittext.MaterialEditText
import com.velvenex.misquadclub.MainActivity
import com.velvenex.misquadclub.R
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.interfaces.ClubRFEBMLoginListener
import com.velvenex.misquadclub.model.prefs
import com.velvenex.misquadclub.model.pojos.Login

import java.text.SimpleDateFormat
import java.util.Locale

class LoginFragment : Fragment(), ClubRFEBMLoginListener {
    /**
     * Set before either branch of the click handler; reset by the invalid-input branch, loginOK
     * and loginKO.
     */
    internal var loggingIn = false
    /**
     * Stays null if onAttach gets a non-Activity context, so every later act!! would throw.
     */
    internal var act: Activity? = null
    private var squadPref: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onResume() {
        (act as MainActivity).ocultarToolbar()
        (act as MainActivity).setCurrentSection(ConstantHelper.FRAGMENT_LOGIN)
        super.onResume()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            this.act = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preferences file is named by the app_name string; loginOK writes the session data
        // here.
        squadPref = act!!.getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

        val ok_button = requireView().findViewById<CircularProgressButton>(R.id.ok_button)
        ok_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the focused view's window token can close the keyboard; with nothing
                // focused this step is skipped.
                val view: View? = act!!.currentFocus
                if (view != null) {
                    val imm_hide = act!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm_hide.hideSoftInputFromWindow(view.windowToken, 0)
                }

                val mail_temp = requireView().findViewById<MaterialEditText>(R.id.user_edittext)
                // Short-circuit order means checkEmail only runs on non-empty text.
                val mail_bien = mail_temp.text != null && mail_temp.text!!.length > 0 && ConstantHelper.checkEmail(mail_temp.text.toString())

                val mpass_temp = requireView().findViewById<MaterialEditText>(R.id.passwd_edittext)
                val pass_bien = mpass_temp.text != null && mpass_temp.text!!.length > 0

                // A click while a request is pending does nothing, not even show the validation
                // dialog.
                if (!loggingIn) {
                    loggingIn = true

                    if (mail_bien && pass_bien) {
                        val usu: String = mail_temp.text.toString()
                        val pass: String = mpass_temp.text.toString()
                        requireView().findViewById<CircularProgressButton>(R.id.ok_button).startAnimation()
                        // The Handler is made on the click's thread, so the request starts there
                        // 600 ms after the progress animation begins.
                        Handler().postDelayed({
                            RestHelper.getInstance().autenticate(this@LoginFragment, usu, pass)
                        }, 600)

                    } else {
                        // Invalid input frees the flag at once so the user can correct the fields
                        // and try again.
                        loggingIn = false
                        val alert = SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                        alert.setTitleText(resources.getString(R.string.titu_error))
                        alert.setContentText(resources.getString(R.string.usuario_password))
                        alert.setConfirmText("OK")
                        alert.showCancelButton(false)
                        alert.show()
                    }
                }
            }
        })
    }

    override fun loginOK(login: Login) {
        // Cleared before the view check so that a dropped answer does not leave later clicks
        // blocked.
        loggingIn = false
        // The form is gone when the user left before the answer came, and the answer is dropped.
        if (view == null) return

        val button = requireView().findViewById<CircularProgressButton>(R.id.ok_button)
        button.doneLoadingAnimation(
            ContextCompat.getColor(act!!, R.color.colorPrimary),
            BitmapFactory.decodeResource(act!!.resources, R.drawable.ic_tick)
        )

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.format(login.getCaducidad())

        val editor = squadPref!!.edit()

        // The saved email is read from the field when the answer arrives, not taken from the value
        // that was sent.
        val mail_temp = requireView().findViewById<MaterialEditText>(R.id.user_edittext)
        editor.putString("Email", mail_temp.text.toString())
        editor.putString("nombre", login.nombre)
        editor.putString("idClub", login.id)
        editor.putString("urlClub", login.urlClub)
        editor.putString("token", login.token)
        editor.putInt("isClub", login.isClub)
        // RestHelper sends isClub from the package-named preferences.
        act!!.prefs.edit().putInt("isClub", login.isClub).apply()

        val cb = requireView().findViewById<CheckBox>(R.id.remember_me)
        // An unchecked box writes nothing, so a "Remember" value stored earlier is kept.
        if (cb.isChecked) {
            editor.putBoolean("Remember", true)
        }
        editor.apply()
        // The teams fragment is loaded 600 ms after the done animation starts.
        Handler().postDelayed({ (act as MainActivity).loadFragment(ConstantHelper.FRAGMENT_TEAMS) }, 600)
    }

    override fun loginKO(error: String?) {
        loggingIn = false
        // As in loginOK, the answer is dropped when the form has gone.
        if (view == null) return
        val button = requireView().findViewById<CircularProgressButton>(R.id.ok_button)
        button.doneLoadingAnimation(
            ContextCompat.getColor(act!!, R.color.red_300),
            BitmapFactory.decodeResource(act!!.resources, R.drawable.ic_fail)
        )

        Handler().postDelayed({
            // Checked again because the user may leave during the 600 ms wait.
            if (view != null) {
                // When the revert finishes, the rounded-border background is put back on the
                // button.
                requireView().findViewById<CircularProgressButton>(R.id.ok_button).revertAnimation {
                    val button = requireView().findViewById<CircularProgressButton>(R.id.ok_button)
                    button.background = resources.getDrawable(R.drawable.boton_bordes_redondeados)
                }
                val alert = SweetAlertDialog(act!!, SweetAlertDialog.ERROR_TYPE)
                alert.setTitleText("Error")
                alert.setContentText(resources.getString(R.string.error_login))
                alert.setConfirmText("OK")
                alert.show()
            }

        }, 600)
    }

    companion object {
        /**
         * Lets Java code call LoginFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
