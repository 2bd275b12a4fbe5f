/*
 * Holds a URL string and an Activity, both reassignable.
 */
package com.velvenex.misquadclub.model.pojos

import android.app.Activity

class PdfClassParse(var url: String, var act: Activity)
