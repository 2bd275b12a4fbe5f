/*
 * Holds a single View reference in a mutable sharedView property.
 */
package com.velvenex.misquadclub.model.pojos

import android.view.View

class TransElement(
    var sharedView: View
  )
