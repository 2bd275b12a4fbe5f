/*
 * Single click callback handing over a list of TransElement items.
 */
package com.velvenex.misquadclub.model.interfaces

import com.velvenex.misquadclub.model.pojos.TransElement

interface TransMatchListener {
    fun onClickMatchOrgano(listTransition: List<TransElement>)
}
