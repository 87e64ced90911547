/*
 * Loads images from URLs or drawable resources into an ImageView, an ImageButton or a
 * SubsamplingScaleImageView through Glide. Each public display method checks its input first. When
 * the URL is null or blank it falls back to the resource; otherwise it builds a request through a
 * private builder. Every builder starts from the same app-context request manager and adds
 * scaling, placeholders, corner transforms and a disk cache policy. Tall, large images take a
 * two-step path: a bitmap load measures the image, then a file download feeds tiled display, with
 * computeScaleFactor setting the starting zoom.
 */
package com.renvivex.eclass.studentzone.common

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.utils.glide.RoundCornersTransform
import java.io.File

object ImageLoader {

    /**
     * Built again on each read from the application context, so requests follow the app's
     * lifecycle rather than an Activity's or Fragment's.
     */
    private val glideRequestManager: GlideRequests
        get() = GlideApp.with(InitContentProvider.getAppContext())

    /**
     * Centered and fully disk-cached, with no placeholder or error image; displayUrl uses it.
     */
    private fun createDefaultUrlRequest(url: String): GlideRequest<Drawable> {
        return glideRequestManager.load(url).centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * resId is shown both while loading and if the load fails; displayUrlOrResource uses it.
     */
    private fun getCenterGlideDrawable(url: String, resId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(url).placeholder(resId)
                .error(resId).centerInside().diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * Same as getCenterGlideDrawable but with no placeholder, so resId appears only when the URL
     * load fails.
     */
    private fun createSizedRequest(url: String, resId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(url).error(resId).centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * Public and unscaled, so callers such as displayUrlToButton can chain their own
     * transformation.
     */
    fun createUrlRequest(url: String): GlideRequest<Drawable> {
        return glideRequestManager.load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * No scaling transform is added, so the ImageView's own scaleType decides the fit.
     */
    private fun createPlainResourceRequest(@DrawableRes resId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(resId).diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    private fun createResourceRequest(@DrawableRes resId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(resId).centerInside()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * 直接加载本地资源
     */
    fun displayResource(@DrawableRes resId: Int, pTarget: ImageView) {
        // A negative id means "no image" and leaves the view untouched; zero is still passed to
        // Glide.
        if (resId < 0) {
            return
        }
        createPlainResourceRequest(resId).into(pTarget)
    }

    /**
     * 加载图片，顶部圆角
     */
    private fun displayTopRoundCorners(@DrawableRes resId: Int, dimenId: Int, targte: ImageView) {
        if (resId < 0) {
            return
        }
        val cornerTransform = RoundCornersTransform(InitContentProvider.getAppContext(),
                dimenId)
        //设置四个角的状态
        cornerTransform.setRoundedCorners(true, true, false, false)
        // Memory cache is skipped and only the transformed result goes to disk, so repeat calls
        // decode from the disk cache.
        glideRequestManager.load(resId).transform(cornerTransform).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(targte)
    }


    fun displayRoundedResource(@DrawableRes resId: Int, dimenId: Int, pTarget: ImageView) {
        if (resId < 0) {
            return
        }
        createRoundedRequest(resId, dimenId).into(pTarget)
    }

    /**
     * RoundedCorners takes dimenId as the corner radius in pixels.
     */
    private fun createRoundedRequest(@DrawableRes resId: Int, dimenId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(resId)
                .transform(RoundedCorners(dimenId))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * 加载Url，如果Url为空，就不加载
     */
    fun displayUrl(url: String?, pTarget: ImageView) {
        // isNullOrBlank smart-casts url to non-null below; for a null or blank URL, Glide is not
        // called and the view keeps its current image.
        if (url.isNullOrBlank()) return
        createDefaultUrlRequest(url).into(pTarget)
    }

    /**
     * 优先加载Url，如果Url为空，就使用本地资源
     */
    fun displayUrlOrResource(url: String?, @DrawableRes resId: Int, pTarget: ImageView) {
        // Fallback goes through displayResource, so a negative resId shows nothing.
        if (url.isNullOrBlank()) {
            displayResource(resId, pTarget)
            return
        }
        getCenterGlideDrawable(url, resId).into(pTarget)
    }

    /**
     * 优先加载Url，如果Url为空，就使用本地资源
     */
    fun displayUrlOrResourceFit(url: String?, @DrawableRes resId: Int, pTarget: ImageView) {
        if (url.isNullOrBlank()) {
            displayResource(resId, pTarget)
            return
        }
        createSizedRequest(url, resId).into(pTarget)
    }

    /**
     * 本地加载，顶部圆角
     */
    fun displayTopRoundCornersResource(@DrawableRes resId: Int, dimenId: Int, pTarget: ImageView) {
        displayTopRoundCorners(resId, dimenId, pTarget)
    }

    /**
     * 加载图片，顶部圆角
     */
    fun displayUrlTopRoundCorners(url: String?, @DrawableRes resId: Int, dimenId: Int, pTarget: ImageView) {
        if (url.isNullOrBlank()) {
            displayTopRoundCorners(resId, dimenId, pTarget)
            return
        }
        // url is non-blank here, so the nullable parameter of createUrlTopRoundRequest never
        // receives null from this path.
        createUrlTopRoundRequest(url, resId, dimenId).into(pTarget)
    }

    private fun createUrlTopRoundRequest(url: String?, @DrawableRes resId: Int, dimenId: Int): GlideRequest<Drawable> {
        val cornerTransform = RoundCornersTransform(InitContentProvider.getAppContext(),
                dimenId)

        //设置四个角的状态
        cornerTransform.setRoundedCorners(true, true, false, false)
        // The thumbnail loads resId with the same top-corner transform, so the rounded fallback
        // shows until the URL arrives. On the main request, the final diskCacheStrategy(ALL)
        // replaces the RESOURCE set just before it, because the last option set wins.
        return glideRequestManager.load(url).placeholder(resId).thumbnail(glideRequestManager.load(resId).transform(cornerTransform).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside().transform(cornerTransform).diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    /**
     * 下载大图后显示到SubsamplingScaleImageView，Url为空时使用本地资源
     */
    fun displayPaperCenterInsideOnlineImg(url: String?, @DrawableRes resId: Int, scaleView: SubsamplingScaleImageView) {
        // Both branches download a file and show it at scale 1 with center (0,0) and orientation
        // 0. Only the URL branch disables tiling.
        if (url.isNullOrBlank()) {
            if (resId < 0) return
            glideRequestManager.load(resId).downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    scaleView.setImage(ImageSource.uri(resource.absolutePath),
                            ImageViewState(1F, PointF(0F, 0F), 0))
                    // The view becomes visible only once the file is ready, so it keeps the
                    // caller's visibility until then.
                    scaleView.visibility = View.VISIBLE
                }
            })
            return
        }
        glideRequestManager.load(url).downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                // tilingDisabled makes the view decode the whole image at once instead of in
                // tiles.
                scaleView.setImage(ImageSource.uri(resource.absolutePath).tilingDisabled(),
                        ImageViewState(1F, PointF(0F, 0F), 0))
                scaleView.visibility = View.VISIBLE
            }
        })
    }

    fun displayUrlRounded(url: String?, @DrawableRes resId: Int, dimenId: Int, pTarget: ImageView) {
        if (url.isNullOrBlank()) {
            displayRoundedResource(resId, dimenId, pTarget)
            return
        }
        getCenterGlideDrawable(url, resId, dimenId).into(pTarget)
    }

    /**
     * transform(CenterInside(), RoundedCorners(dimenId)) applies both in that order and replaces
     * the transformation set by the preceding centerInside().
     */
    private fun getCenterGlideDrawable(url: String?, @DrawableRes resId: Int, dimenId: Int): GlideRequest<Drawable> {
        return glideRequestManager.load(url).placeholder(resId).error(resId)
                .centerInside()
                .transform(CenterInside(), RoundedCorners(dimenId))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    fun displayResourceImage(@DrawableRes resId: Int, pTarget: ImageView) {
        // There is no resId check here, so every id is passed to Glide with centerInside scaling.
        createResourceRequest(resId).into(pTarget)
    }

    fun displayUrlSafe(url: String?, pTarget: ImageView) {
        if (url.isNullOrBlank()) {
            return
        }
        // Unlike displayUrl, no centerInside is applied.
        createUrlRequest(url).into(pTarget)
    }

    fun displayOriginImg(url: String?, pTarget: ImageView, scaleView: SubsamplingScaleImageView) {
        if (url.isNullOrBlank()) {
            return
        }
        // The catch only covers exceptions thrown while starting the request, not anything raised
        // later inside the asynchronous callbacks.
        try {
            // pTarget is shown and scaleView hidden up front; the tiled branch swaps them once its
            // file is ready.
            scaleView.visibility = View.GONE
            pTarget.visibility = View.VISIBLE
            val maxSide = 3000
            glideRequestManager.asBitmap().load(url).dontAnimate().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val width = resource.width
                    val height = resource.height
                    val scaleFactor = computeScaleFactor(resource)
                    var THRESHOLD = 1
                    if (0 < width) {
                        // Integer division: 1000x4500 gives 4, which is not above 4, while
                        // 1000x5000 gives 5. Zero width keeps 1.
                        THRESHOLD = height / width
                    }

                    // 超过最大边长且为长图时，下载原图交给SubsamplingScaleImageView分块显示
                    if ((width > maxSide || height > maxSide) && THRESHOLD > 4) {
                        // A second request to the same url fetches the file; scaleFactor from the
                        // measured bitmap sets the initial zoom.
                        glideRequestManager.load(url).downloadOnly(object : SimpleTarget<File>() {
                            override fun onResourceReady(file: File, transition: Transition<in File>?) {
                                scaleView.setImage(ImageSource.uri(file.absolutePath),
                                        ImageViewState(scaleFactor, PointF(0F, 0F), 0))
                                scaleView.visibility = View.VISIBLE
                                pTarget.visibility = View.GONE
                            }
                        })
                    } else {
                        // Short or small images load the same url again, this time as a normal
                        // drawable into pTarget.
                        displayUrlSafe(url, pTarget)
                    }
                }
            })
        } catch (e: Exception) {
            displayUrlSafe(url, pTarget)
        }
    }

    fun displayUrlToButton(url: String, pTarget: ImageButton) {
        if (url.isBlank()) return
        // url is non-null and centerCrop fills the button, overriding no other scaling.
        createUrlRequest(url).centerCrop().into(pTarget)
    }


    fun displayCircleResource(@DrawableRes resId: Int, imageView: ImageView?) {
        if (resId < 0 || imageView == null) {
            return
        }
        // CircleCrop as a bitmap transform crops the resource to a circle.
        createPlainResourceRequest(resId).apply(RequestOptions.bitmapTransform(CircleCrop())).into(imageView)
    }

    /**
     * Returns the starting zoom, mostly the one that fits image width to screen width. With a
     * 1080x1920 screen: 2160x4000 gives 0.5, 540x800 gives 2.0, 1000x3000 gives 1.0 and 2160x1000
     * gives 0.5. An image of exactly 1080x800 matches no branch and keeps 1.
     */
    fun computeScaleFactor(bitmap: Bitmap?): Float {
        if (bitmap == null)
            // A null bitmap yields 2.
            return 2F
        val width = bitmap.width
        val height = bitmap.height
        val sWidth = SystemUtil.getScreenWidth()
        val sHeight = SystemUtil.getScreenHeight()
        var scale = 1f
        if (width > sWidth && height > sHeight) {
            scale = sWidth * 1.0f / width
        } else if (width < sWidth && height < sHeight) {
            scale = sWidth * 1.0f / width
        } else if (width <= sWidth && height > sHeight) {
            scale = 1.0f
        } else if (width > sWidth && height <= sHeight) {
            scale = sWidth * 1.0f / width
        }
        return scale
    }
}
