/*
 * Shows the splash screen, then hands off to MainActivity while registering the device with the
 * backend. After a delay it flips in the bottom logos. When that animation ends, it fetches the
 * Firebase instance token and sends it through RestHelper.addUser unless an earlier registration
 * succeeded. It then starts MainActivity with the splash intent's extras. Results come back
 * through the IspotAddUserListener callbacks, which record success in shared preferences or retry
 * on failure.
 */
package com.velvenex.misquadclub

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velvenex.misquadclub.model.Ispot.IspotAddUserListener
import com.velvenex.misquadclub.model.RestHelper
import com.wang.avi.AVLoadingIndicatorView

import io.fabric.sdk.android.Fabric

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SplashActivity : AppCompatActivity(), IspotAddUserListener {
    /**
     * Counts retries started from addUserKO. It is incremented inside the token callback, after
     * the retry request has already been sent.
     */
    private var intentosIspot: Int = 0
    /**
     * Private preferences file named after the package. It holds the registroIspot flag that ends
     * re-registration once the backend accepts the device.
     */
    private lateinit var preferences: SharedPreferences
    // Runs the five-second wait, which is dropped when the splash is destroyed before it ends.
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_splash)
        Fabric.with(this, Crashlytics())

        showLoading(true)

        preferences = this.getSharedPreferences(this.packageName, Context.MODE_PRIVATE)
        handler.postDelayed({
            // The flip takes 600 ms after a 200 ms delay, so MainActivity starts about 5.8 seconds
            // after onCreate: 5000 + 200 + 600.
            val yoYo: YoYo.AnimationComposer = YoYo.with(Techniques.FlipInX)
                    .duration(600)
                    .delay(200)
                    .withListener(object : Animator.AnimatorListener{
                        override fun onAnimationEnd(animator: Animator) {
                            val instances = FirebaseInstanceId.getInstance()
                            // Not scoped to the activity: the splash stops as MainActivity starts,
                            // and the registration must still go out.
                            instances.instanceId.addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<InstanceIdResult>{
                                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                                    // The flag defaults to true, so a first launch registers.
                                    // addUserOK sets it to false, which skips registration on
                                    // later launches.
                                    if(preferences.getBoolean("registroIspot", true)){
                                        RestHelper.getInstance().addUser(this@SplashActivity, instanceIdResult!!.token)
                                    }
                                }
                            })
                            val intent: Intent = Intent(this@SplashActivity, MainActivity::class.java)
                            // Forwards the extras that launched the splash so MainActivity
                            // receives the same data. Without extras, the new intent goes out
                            // bare.
                            if(this@SplashActivity.intent != null){
                                if(this@SplashActivity.intent.extras != null){
                                    intent.putExtras(this@SplashActivity.intent.extras!!)
                                }
                            }
                            startActivity(intent)
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        override fun onAnimationStart(animator: Animator) {

                        }

                    })
            yoYo.playOn(findViewById<LinearLayout>(R.id.contenBottomLogos))
        }, 5000)
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed animation and hand-off.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base))
    }

    override fun addUserOK(response: String) {
        // Persisting false makes the onSuccess check in onCreate skip registration on every later
        // launch.
        preferences.edit().putBoolean("registroIspot", false).apply()
    }

    override fun addUserKO(error: String?) {
        // Retry the registration up to three times
        if(this.intentosIspot < 3){
            // A retry fetches the token again and passes this activity as listener, so a further
            // failure re-enters addUserKO. With intentosIspot at 0, 1 or 2 a retry is sent; at 3
            // the failure is dropped.
            val instances = FirebaseInstanceId.getInstance()
            instances.instanceId.addOnSuccessListener(object : com.google.android.gms.tasks.OnSuccessListener<InstanceIdResult>{
                override fun onSuccess(instanceIdResult: InstanceIdResult?) {
                    // Unlike the first attempt, a retry does not check the registroIspot flag.
                    RestHelper.getInstance().addUser(this@SplashActivity, instanceIdResult!!.token)
                    intentosIspot++
                }
            })
        }
    }

    /**
     * The loading text and spinner are always shown or hidden together.
     */
    private fun showLoading(show: Boolean){
        findViewById<TextView>(R.id.loading).visibility = if(show) View.VISIBLE else View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = if(show) View.VISIBLE else View.GONE
    }
}
