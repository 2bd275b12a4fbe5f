package com.velvenex.misquadclub.module.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView (it came with AndroidX): the view made by
 * onCreateView, or IllegalStateException when there is none.
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
