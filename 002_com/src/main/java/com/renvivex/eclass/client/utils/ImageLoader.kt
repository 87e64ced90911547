/*
 * Wraps Glide to load a URL into an ImageView with three setups. One is a center-cropped image
 * with rounded corners and a default drawable, one caches everything on disk, and one bypasses
 * both the memory cache and the disk cache.
 */
package com.renvivex.eclass.client.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object ImageLoader {

    /**
     * Unlike the other loaders, this one does not filter out a null or blank url and hands it to
     * Glide. The same imImgDefault drawable shows while loading and on failure, and radius is the
     * corner radius in pixels.
     */
    fun loadRoundedImage(context: Context, url: String?, imImgDefault: Int, radius: Int, imageDisplayView: ImageView) {
        val options = RequestOptions()
                .centerCrop()
                .transform(CenterCrop(), RoundedCorners(radius))
                .placeholder(imImgDefault)
                .error(imImgDefault)

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageDisplayView)
    }

    /**
     * A blank url returns early without starting a request, so the view keeps whatever it was
     * showing.
     */
    fun loadImage(context: Context, url: String, pTarget: ImageView) {
        if (url.isBlank()) {
            return
        }
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(pTarget)

    }

    fun loadImageCropped(context: Context, url: String, pTarget: ImageView) {
        if (url.isBlank()) {
            return
        }
        // Skipping both caches forces a fresh download on every call, so a changed image behind
        // the same URL is picked up.
        val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(pTarget)

    }
}
