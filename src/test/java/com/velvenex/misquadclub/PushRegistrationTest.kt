/*
 * Checks that push registration is recorded in the package-named preferences. registroIspot is
 * read with a default of true and turns false once the device is registered, and each new Firebase
 * token is stored as registeredFirebaseToken.
 */
package com.velvenex.misquadclub

import com.velvenex.misquadclub.model.firebase.FirebaseMessagingService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PushRegistrationTest : AppTest() {

    private val devicePrefs get() = app.getSharedPreferences(app.packageName, 0)

    @Test
    fun splashRegistersTheDeviceAndStoresThatItDidSo() {
        assertTrue(devicePrefs.getBoolean("registroIspot", true))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Idles 6.5 s, past the splash delay that SplashActivityTest brackets, before waiting for
        // the flag.
        idle(6500)
        waitFor("the registration flag") { !devicePrefs.getBoolean("registroIspot", true) }
    }

    @Test
    fun aNewTokenIsRegisteredAndStored() {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-nuevo")
        waitFor("the stored token") { devicePrefs.getString("registeredFirebaseToken", null) == "token-nuevo" }
        assertFalse(devicePrefs.getBoolean("registroIspot", true))

        service.onNewToken("token-otro")
        waitFor("the refreshed token") { devicePrefs.getString("registeredFirebaseToken", null) == "token-otro" }
    }
}
