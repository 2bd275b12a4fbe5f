/*
 * Wraps a single Login in response, which stays null until set.
 */
package com.velvenex.misquadclub.model.pojos

class LoginResponse : RestBaseObject() {

    var response: Login? = null
}
