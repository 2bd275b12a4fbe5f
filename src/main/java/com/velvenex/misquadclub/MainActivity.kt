/*
 * Hosts one screen made of a toolbar, a three-button section bar and a single container whose
 * fragment is swapped by loadFragment. onCreate picks the first screen from the saved "Remember"
 * flag, starts a looping toolbar animation, runs a remote version check, shows any "url" carried
 * by the launching intent and requests both storage permissions. Public helpers let other code
 * switch sections, report the current section for back handling, and toggle the toolbar, loader
 * and section bar. A phone call starts in permisoTelephone, passes through annotation-generated
 * permission checks on newer systems, and ends in a confirm dialog that reads the number stashed
 * in phoneNumber.
 */
package com.velvenex.misquadclub

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.LayoutInflaterCompat
import android.support.v7.app.AppCompatActivity
import android.transition.TransitionInflater
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.eggheadgames.siren.ISirenListener
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenAlertType
import com.eggheadgames.siren.SirenVersionCheckType
import com.mikepenz.iconics.context.IconicsLayoutInflater2
import com.velvenex.misquadclub.model.ConstantHelper
import com.velvenex.misquadclub.model.RestHelper
import com.velvenex.misquadclub.model.pojos.TransElement
import com.velvenex.misquadclub.module.fragment.EquipacionFragment
import com.velvenex.misquadclub.module.fragment.LoginFragment
import com.velvenex.misquadclub.module.fragment.MatchOrganoFragment
import com.velvenex.misquadclub.module.fragment.OrganoFragment
import com.velvenex.misquadclub.module.fragment.PlayerFragment
import com.velvenex.misquadclub.module.fragment.PlayersTeamFragment
import com.velvenex.misquadclub.module.fragment.TeamFragment
import com.velvenex.misquadclub.module.fragment.WebViewFragment
import com.yarolegovich.lovelydialog.LovelyCustomDialog

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_main.*

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

@RuntimePermissions
class MainActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences
    /**
     * Request codes that tell the two storage requests apart when their results reach
     * onRequestPermissionsResult; they only need to differ from each other and from any other code
     * this activity requests with.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: Int = 1
    private val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: Int = 2
    /**
     * Starts at 0 and changes only through setCurrentSection. loadFragment never sets it, so
     * onBackPressed acts on whatever section last reported itself, not on the last fragment
     * loaded.
     */
    private var fragmentSelect: Int = 0
    private val TAG = MainActivity::class.java.simpleName
    private val SIREN_JSON_DOCUMENT_URL = "http://updates.example/jsonApps"
    /**
     * Every callback only logs, and onError also prints the stack trace. No UI reaction here goes
     * beyond what the version checker shows by itself.
     */
    private var sirenListener: ISirenListener = object : ISirenListener {
        override fun onShowUpdateDialog() {
            Log.d(TAG, "onShowUpdateDialog")
        }

        override fun onLaunchGooglePlay() {
            Log.d(TAG, "onLaunchGooglePlay")
        }

        override fun onSkipVersion() {
            Log.d(TAG, "onSkipVersion")
        }

        override fun onCancel() {
            Log.d(TAG, "onCancel")
        }

        override fun onDetectNewVersionWithoutAlert(message: String) {
            Log.d(TAG, "onDetectNewVersionWithoutAlert: $message")
        }

        override fun onError(e: Exception) {
            Log.d(TAG, "onError")
            e.printStackTrace()
        }
    }
    /**
     * Holds the number between permisoTelephone and showTelephone, because the
     * permission-annotated method takes no arguments and must read it from here.
     */
    var phoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate: an inflater accepts its factory only once, and
        // installing it first lets the icon-aware factory wrap the AppCompat delegate, so
        // AppCompat widget substitution still happens.
        LayoutInflaterCompat.setFactory2(layoutInflater, IconicsLayoutInflater2(delegate))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The preferences file is keyed by the app name string. The "Remember" flag, false when
        // absent, picks the first screen: true opens the teams section, otherwise login.
        preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        if (preferences.getBoolean("Remember", false))
            loadFragment(ConstantHelper.FRAGMENT_TEAMS)
        else
            loadFragment(ConstantHelper.FRAGMENT_LOGIN)


        // The toolbar image shrinks and grows endlessly, each animation starting the other
        val animDown = ScaleAnimation(1f, 1f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        // Pivot (0, 1) relative to self is the bottom-left corner, so only the height changes,
        // from 100% down to 20% over 1000 ms, collapsing toward the bottom edge. fillAfter holds
        // each end scale, so the next animation starts where the last stopped without a jump.
        animDown.fillAfter = true
        animDown.duration = 1000
        val animUp = ScaleAnimation(1f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        animUp.fillAfter = true
        animUp.duration = 1000
        animUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                imgToolbar.startAnimation(animDown)
            }

            override fun onAnimationStart(animation: Animation) {

            }

        })

        animDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                imgToolbar.startAnimation(animUp)
            }

            override fun onAnimationStart(animation: Animation) {

            }

        })
        // Starting one half is enough: each onAnimationEnd starts the other, so the loop has no
        // end condition and runs while the view lives.
        imgToolbar.startAnimation(animDown)
        checkCurrentAppVersion()

        // The launching intent may carry a "url" extra, for example from a notification.
        // checkIntentNotification shows it only when that extra is present.
        if (intent != null) {
            checkIntentNotification(intent)
        }

        // Logging out clears "Remember", so the next launch starts at login as well. The same file
        // is reopened by name, so this reassignment points at the same stored data.
        iconLogOut.setOnClickListener {
            preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("Remember", false)
            editor.apply()
            loadFragment(ConstantHelper.FRAGMENT_LOGIN)

        }
        iconHelp.setOnClickListener {
        }
        // The three buttons map to the three sections that checkBotonera knows how to highlight.
        btn1.setOnClickListener {
            loadFragment(ConstantHelper.FRAGMENT_ORGANO)
        }
        btn2.setOnClickListener {
            loadFragment(ConstantHelper.FRAGMENT_TEAMS)
        }
        btn3.setOnClickListener {
            loadFragment(ConstantHelper.FRAGMENT_PLAYERS)
        }

        // Both requests fire back to back on every creation, but each asks only while its
        // permission is missing.
        checkPermisoWrite()
        checkPermisoRead()


    }

    /**
     * Wraps the base context before any view exists so font attributes in inflated layouts take
     * effect.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    /**
     * For the four top-level sections, back sends the whole task to the background instead of
     * popping the fragment stack. Any other reported value falls through to the default back
     * behaviour, which pops the last back stack entry.
     */
    override fun onBackPressed() {
        when (fragmentSelect) {
            ConstantHelper.FRAGMENT_LOGIN -> {
                moveTaskToBack(true)
            }
            ConstantHelper.FRAGMENT_PLAYERS -> {
                moveTaskToBack(true)
            }
            ConstantHelper.FRAGMENT_ORGANO -> {
                moveTaskToBack(true)
            }
            ConstantHelper.FRAGMENT_TEAMS -> {
                moveTaskToBack(true)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    fun setCurrentSection(fragment: Int) {
        this.fragmentSelect = fragment
    }

    /**
     * Set true in onPause and onStop and false in onResume. loadFragment checks it, so no fragment
     * transaction is committed after the activity may have saved its state, where a commit would
     * throw IllegalStateException.
     */
    private var isPaused = false

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onResume() {
        isPaused = false
        super.onResume()
    }

    override fun onStop() {
        isPaused = true
        super.onStop()
    }


    /**
     * Each section uses one tag as both fragment tag and back stack name. If that name is already
     * on the stack, popBackStackImmediate(tag, 0) removes only the entries above it and reuses
     * that instance, so the freshly built fragment is dropped. Example: with stack [login, teams,
     * players], loadFragment(FRAGMENT_TEAMS) pops players and leaves teams on top. Otherwise the
     * container is replaced and the tag pushed. The toolbar and visibility resets above the pause
     * check run even while paused.
     */
    fun loadFragment(index: Int) {
        mostrarToolbar()
        iconHelp.visibility = View.VISIBLE
        contentBotonera.visibility = View.GONE
        if (isPaused) return
        when (index) {

            ConstantHelper.FRAGMENT_LOGIN -> {
                val mLoginFragment = LoginFragment.newInstance()
                if (containsFragment("login")) {
                    supportFragmentManager.popBackStackImmediate("login", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mLoginFragment, "login")
                            .addToBackStack("login")
                            .commit()

                }
            }

            ConstantHelper.FRAGMENT_ORGANO -> {
                val mOrgano = OrganoFragment()
                // checkBotonera shows the bar again and highlights this section, and the help icon
                // is hidden. Login is the only branch that keeps the bar hidden and the help icon
                // visible.
                checkBotonera(ConstantHelper.FRAGMENT_ORGANO)
                iconHelp.visibility = View.GONE
                if (containsFragment("organo")) {
                    supportFragmentManager.popBackStackImmediate("organo", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mOrgano, "organo")
                            .addToBackStack("organo")
                            .commit()

                }
            }
            ConstantHelper.FRAGMENT_TEAMS -> {
                val mTeamFrag = TeamFragment()
                checkBotonera(ConstantHelper.FRAGMENT_TEAMS)
                iconHelp.visibility = View.GONE
                if (containsFragment("teams")) {
                    supportFragmentManager.popBackStackImmediate("teams", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mTeamFrag, "teams")
                            .addToBackStack("teams")
                            .commit()
                }
            }
            ConstantHelper.FRAGMENT_PLAYERS -> {
                val mPlayerFrag = PlayerFragment()
                checkBotonera(ConstantHelper.FRAGMENT_PLAYERS)
                iconHelp.visibility = View.GONE
                if (containsFragment("players")) {
                    supportFragmentManager.popBackStackImmediate("players", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mPlayerFrag, "players")
                            .addToBackStack("players")
                            .commit()
                }
            }
            ConstantHelper.FRAGMENT_WEBVIEW -> {
                val mWebViewFrag = WebViewFragment()
                iconHelp.visibility = View.GONE
                if (containsFragment("webview")) {
                    supportFragmentManager.popBackStackImmediate("webview", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mWebViewFrag, "webview")
                            .addToBackStack("webview")
                            .commit()
                }
            }
            ConstantHelper.FRAGMENT_EQUIPACION -> {
                val mEquipacionFrag = EquipacionFragment()
                iconHelp.visibility = View.GONE
                // Equipment and team-player screens show the bar without calling checkBotonera, so
                // the previous highlight stays.
                contentBotonera.visibility = View.VISIBLE
                if (containsFragment("equipacion")) {
                    supportFragmentManager.popBackStackImmediate("equipacion", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mEquipacionFrag, "equipacion")
                            .addToBackStack("equipacion")
                            .commit()
                }
            }
            ConstantHelper.FRAGMENT_PLAYERS_TEAM -> {
                val mPlayersTeam = PlayersTeamFragment()
                iconHelp.visibility = View.GONE
                contentBotonera.visibility = View.VISIBLE
                if (containsFragment("playersTeam")) {
                    supportFragmentManager.popBackStackImmediate("playersTeam", 0)
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contenedorFragment, mPlayersTeam, "playersTeam")
                            .addToBackStack("playersTeam")
                            .commit()

                }
            }
        }
    }

    /**
     * Only FRAGMENT_MATCH_ORGANO is handled, and any other index does nothing. It neither checks
     * the back stack, so each call pushes another "matchOrgano" entry, nor touches the toolbar or
     * section bar.
     */
    fun loadFragment(index: Int, current: Fragment, listTransition: MutableList<TransElement>) {
        if (isPaused) return
        when (index) {
            ConstantHelper.FRAGMENT_MATCH_ORGANO -> {
                val mMatchOrgano = MatchOrganoFragment()
                val bundle = Bundle()
                // The match currently selected in the RestHelper singleton is passed to the new
                // fragment under "match".
                bundle.putSerializable("match", RestHelper.getInstance().matchSelected)
                val transaction = supportFragmentManager.beginTransaction()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later each TransElement's view is registered under its own
                    // transitionName. listTransition must hold at least two entries, because
                    // entries 0 and 1 are read next; fewer throws IndexOutOfBoundsException. Those
                    // two names go in as "transLocal" and "transVis" so the target can give its
                    // matching views the same names.
                    for (mTrans in listTransition) {
                        transaction.addSharedElement(mTrans.sharedView, mTrans.sharedView.transitionName)
                    }
                    bundle.putString("transLocal", listTransition[0].sharedView.transitionName)
                    bundle.putString("transVis", listTransition[1].sharedView.transitionName)
                    // The same transition resource drives the outgoing fragment's exit and
                    // shared-element return and the incoming fragment's enter and shared-element
                    // enter.
                    current.sharedElementReturnTransition = TransitionInflater.from(this).inflateTransition(R.transition.match)
                    current.exitTransition = TransitionInflater.from(this).inflateTransition(R.transition.match)
                    mMatchOrgano.sharedElementEnterTransition = TransitionInflater.from(this).inflateTransition(R.transition.match)
                    mMatchOrgano.enterTransition = TransitionInflater.from(this).inflateTransition(R.transition.match)
                }
                mMatchOrgano.arguments = bundle

                transaction.replace(R.id.contenedorFragment, mMatchOrgano, "matchOrgano")
                transaction.addToBackStack("matchOrgano")
                transaction.commit()
            }
        }
    }

    /**
     * Scans back stack entry names in order and stops at the first match. An empty stack yields
     * false.
     */
    private fun containsFragment(tag: String) = supportFragmentManager.let {
        var isFragmentInBackstack = false
        for (entry in 0 until it.backStackEntryCount) {
            val name = it.getBackStackEntryAt(entry).name
            if (name == tag) {
                isFragmentInBackstack = true
                break
            }
        }
        isFragmentInBackstack
    }


    /**
     * All five update levels use the OPTION alert type, and the check runs immediately against
     * SIREN_JSON_DOCUMENT_URL. The app name and launcher bitmap are handed to the checker
     * alongside sirenListener.
     */
    private fun checkCurrentAppVersion() {
        val siren = Siren.getInstance(applicationContext)
        siren.setSirenListener(sirenListener)
        siren.setMajorUpdateAlertType(SirenAlertType.OPTION)
        siren.setMinorUpdateAlertType(SirenAlertType.OPTION)
        siren.setPatchUpdateAlertType(SirenAlertType.OPTION)
        siren.setRevisionUpdateAlertType(SirenAlertType.OPTION)
        siren.setVersionCodeUpdateAlertType(SirenAlertType.OPTION)
        siren.setmDesc(getString(R.string.app_name))
        siren.setmImagen(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY, SIREN_JSON_DOCUMENT_URL)

    }

    /**
     * preferences is lateinit, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    fun getSquadPref() = preferences


    /**
     * Returns 0 until the toolbar has been laid out.
     */
    fun getHeightActionBar(): Int {
        return toolbar.height
    }

    fun ocultarToolbar() {
        toolbar.visibility = View.GONE
    }

    fun mostrarToolbar() {
        toolbar.visibility = View.VISIBLE
    }

    fun mostrarCargando() {
        // The null check makes these calls do nothing when the inflated layout lacks the loading
        // view.
        if (viewCargando != null) {
            viewCargando.visibility = View.VISIBLE
        }
    }

    fun ocultarCargando() {
        if (viewCargando != null) {
            viewCargando.visibility = View.GONE
        }
    }

    fun mostrarBotonera() {
        contentBotonera.visibility = View.VISIBLE
    }

    fun ocultarBotonera() {
        contentBotonera.visibility = View.GONE
    }

    /**
     * Always shows the bar. For the three known sections the chosen tab gets colorPrimary text and
     * its _primary icon, and the other two get grey text and plain icons. Any other type leaves
     * the previous highlight as it was.
     */
    fun checkBotonera(type: Int) {
        contentBotonera.visibility = View.VISIBLE
        when (type) {
            ConstantHelper.FRAGMENT_ORGANO -> {
                txtReferee.setTextColor(resources.getColor(R.color.colorPrimary))
                txtTeam.setTextColor(resources.getColor(R.color.grey_black_1000))
                txtPlayer.setTextColor(resources.getColor(R.color.grey_black_1000))
                GlideApp.with(this).load(R.drawable.ic_referee_primary).into(imgReferee)
                GlideApp.with(this).load(R.drawable.ic_team).into(imgTeam)
                GlideApp.with(this).load(R.drawable.ic_player).into(imgPlayer)
            }
            ConstantHelper.FRAGMENT_TEAMS -> {
                txtReferee.setTextColor(resources.getColor(R.color.grey_black_1000))
                txtTeam.setTextColor(resources.getColor(R.color.colorPrimary))
                txtPlayer.setTextColor(resources.getColor(R.color.grey_black_1000))
                GlideApp.with(this).load(R.drawable.ic_referee).into(imgReferee)
                GlideApp.with(this).load(R.drawable.ic_team_primary).into(imgTeam)
                GlideApp.with(this).load(R.drawable.ic_player).into(imgPlayer)
            }
            ConstantHelper.FRAGMENT_PLAYERS -> {
                txtReferee.setTextColor(resources.getColor(R.color.grey_black_1000))
                txtTeam.setTextColor(resources.getColor(R.color.grey_black_1000))
                txtPlayer.setTextColor(resources.getColor(R.color.colorPrimary))
                GlideApp.with(this).load(R.drawable.ic_referee).into(imgReferee)
                GlideApp.with(this).load(R.drawable.ic_team).into(imgTeam)
                GlideApp.with(this).load(R.drawable.ic_player_primary).into(imgPlayer)
            }
        }
    }


    /**
     * This forwards to the PermissionsDispatcher helper, so the CALL_PHONE annotated callbacks
     * are dispatched. The two storage branches below take no action on either result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The support library hands a fragment's results on to the fragment from here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }


    /**
     * Asks only when the permission is missing and no rationale is due.
     * shouldShowRequestPermissionRationale is false on the first ask and after "don't ask again"
     * but true after a plain denial, so in that middle case nothing is requested. The result
     * returns with code 1.
     */
    fun checkPermisoWrite() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("muestar per galery", ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA).toString() + " --")
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            }
        } else {
            Log.e("llama galeria", ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).toString() + " --")
        }
    }

    /**
     * Same flow as checkPermisoWrite for read access, with its result returning under code 2.
     */
    fun checkPermisoRead() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("muestar per galery", ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA).toString() + " --")
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            }
        } else {
            Log.e("llama galeria", ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).toString() + " --")
        }
    }

    /**
     * Nothing happens unless extras exist and hold a non-null "url". The dialog shows that string
     * with the contact text and contact button hidden. Confirm opens it with ACTION_VIEW only when
     * it contains "http"; a value without it just closes the dialog.
     */
    fun checkIntentNotification(intent: Intent) {
        if (intent.extras != null) {
            val bundle = intent.extras!!
            if (bundle.getString("url") != null) {
                val dialog = LovelyCustomDialog(this@MainActivity)
                val view = LayoutInflater.from(this)
                        .inflate(R.layout.item_contacto, null, true)
                val textContent = view.findViewById<TextView>(R.id.textContent)
                val textContacto = view.findViewById<TextView>(R.id.textViewContacto)
                val btnContacto = view.findViewById<Button>(R.id.btnContactoTribuna)
                val btnMas = view.findViewById<Button>(R.id.btnAppMovil)
                val btnCancelar = view.findViewById<Button>(R.id.btnCancelarCon)
                btnContacto.visibility = View.GONE
                btnMas.text = resources.getString(R.string.ver)
                btnCancelar.text = resources.getString(R.string.cancelar)
                textContent.text = intent.extras!!.getString("url")
                textContacto.visibility = View.GONE
                dialog.setView(view)
                        .setIcon(R.drawable.misquad_notifi)
                        .setTopColorRes(R.color.colorPrimary).setListener(R.id.btnConfirmCon
                        ) { view ->
                            dialog.dismiss()
                            if (intent.extras!!.getString("url")!!.contains("http")) {
                                val intentB = Intent(Intent.ACTION_VIEW)
                                intentB.data = Uri.parse(intent.extras!!.getString("url"))
                                startActivity(intentB)
                            }
                        }
                        .setListener(R.id.btnCancelarCon) { view -> dialog.dismiss() }
                        .setCancelable(true)
                dialog.show()
                btnCancelar.setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Above LOLLIPOP_MR1, that is API 23 and later where CALL_PHONE is granted at runtime, the
     * generated check runs showTelephone once granted or the rationale and denial callbacks
     * otherwise. On older systems the permission is settled at install time, so the dialog is
     * shown directly.
     */
    fun permisoTelephone(numTelefono: String) {
        phoneNumber = numTelefono
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            showTelephoneWithPermissionCheck()
        } else {
            mensajeLlamarNumero(numTelefono)
        }
    }

    /**
     * Returns early when CALL_PHONE is not granted. Otherwise it builds a confirm dialog, and
     * confirming checks the permission again before ACTION_CALL, because it can be revoked while
     * the dialog is open. The tel: URI is built from the number as given.
     */
    private fun mensajeLlamarNumero(numTelefono: String) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        } else {
            val dialog = LovelyCustomDialog(this)
            val view = LayoutInflater.from(this)
                    .inflate(R.layout.item_call, null, true)
            val textContact = view.findViewById<TextView>(R.id.textTituloCall)
            val textContent = view.findViewById<TextView>(R.id.textContentCall)
            val btnContact = view.findViewById<Button>(R.id.btnConfirmCall)
            val btnCancel = view.findViewById<Button>(R.id.btnCancelCall)
            btnCancel.text = getString(R.string.cancelar)
            btnContact.text = "Lllamar"
            textContact.text = "Llamar".toUpperCase()
            textContent.text = "¿Desea llamar al numero $numTelefono?"
            dialog.setView(view)
                    .setTopColorRes(R.color.colorPrimary)
                    .setListener(R.id.btnConfirmCall) { view ->
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse("tel:" + numTelefono)
                        if (ActivityCompat.checkSelfPermission(this@MainActivity,
                                        android.Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(this@MainActivity, "No tiene permisos de llamada", Toast.LENGTH_SHORT).show()
                        } else {
                            startActivity(intent)
                        }

                    }
                    .setCancelable(true)
            dialog.show()
            btnCancel.setOnClickListener { dialog.dismiss() }
        }
    }


    /**
     * Called by the generated permission code once CALL_PHONE is granted, and reads phoneNumber
     * set by permisoTelephone.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    internal fun showTelephone() {
        mensajeLlamarNumero(phoneNumber)
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    internal fun showRationaleForPhoneCall(request: PermissionRequest) {
        request.proceed()

    }

    /**
     * A plain denial shows an error toast, and the user can try again later.
     */
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    internal fun showDeniedForPhoneCall() {
        Toasty.error(this, getString(R.string.error_call), Toast.LENGTH_SHORT).show()
    }

    /**
     * After "don't ask again" the generated check lands here each time, so the call dialog can no
     * longer be reached until the permission is granted in system settings.
     */
    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    internal fun showNeverAskForPhoneCall() {
        Toast.makeText(this, "no volver a preguntar", Toast.LENGTH_SHORT).show()
    }

}
