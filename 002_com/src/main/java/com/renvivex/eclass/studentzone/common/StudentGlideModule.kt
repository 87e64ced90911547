package com.renvivex.eclass.studentzone.common

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: Glide's compiler makes ImageLoader's GlideApp, GlideRequests and
 * GlideRequest from it.
 */
@GlideModule
class StudentGlideModule : AppGlideModule()
