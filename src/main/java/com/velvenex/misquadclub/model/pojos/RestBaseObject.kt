/*
 * Base for REST responses: status, error, and a case-insensitive "ok" check.
 */
package com.velvenex.misquadclub.model.pojos

open class RestBaseObject {
    var status: String? = null
    var error: String? = null

    fun isOK(): Boolean {
        return status != null && status!!.toLowerCase() == "ok"
    }
}
