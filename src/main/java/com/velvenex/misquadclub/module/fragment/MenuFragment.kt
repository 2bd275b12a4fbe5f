/*
 * Declares a fragment with no view or behaviour of its own.
 */
package com.velvenex.misquadclub.module.fragment

import android.support.v4.app.Fragment

class MenuFragment : Fragment()
