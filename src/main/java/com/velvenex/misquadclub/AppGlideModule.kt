/*
 * Declares the app-wide Glide module, from which Glide's annotation processor generates the app's
 * Glide API.
 */
package com.velvenex.misquadclub

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
