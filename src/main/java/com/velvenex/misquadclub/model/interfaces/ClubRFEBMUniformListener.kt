/*
 * Callback pair reporting a boolean result for sending uniforms, or a nullable error.
 */
package com.velvenex.misquadclub.model.interfaces

interface ClubRFEBMUniformListener {
    fun uniformsSendOK(isOk: Boolean)
    fun uniformsSendKO(error: String?)
}
