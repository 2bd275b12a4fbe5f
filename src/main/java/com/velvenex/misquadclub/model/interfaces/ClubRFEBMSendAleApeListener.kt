/*
 * Callback pair for sendAleApe outcomes: a boolean result, or a nullable error.
 */
package com.velvenex.misquadclub.model.interfaces

interface ClubRFEBMSendAleApeListener {
    fun sendAleApeOK(isOk: Boolean)
    fun sendAleApeKO(error: String?)
}
