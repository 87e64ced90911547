/*
 * An abstract FrameLayout that lays a subclass-supplied content view under a shared upload overlay
 * and switches which overlay parts show as an upload starts, fails, succeeds or is reset.
 * Subclasses supply the content view, an optional trigger view and progress handling. The base
 * class sends overlay clicks to the listener unless the interceptor blocks them. Three animators
 * are shared state: a looping bob while uploading, and a slide-in of the success icon that ends by
 * fading the overlay out. Both start methods cancel all three first, and detaching from the window
 * cancels them too.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

abstract class BaseAttachmentButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    protected var uploading = false
    var clientTaskId = ""
    protected var displayMode = false

    /**
     * getBusinessView() runs while the base constructor runs, so the subclass's own property
     * initializers have not run yet when it is called.
     */
    private val businessView: View = getBusinessView()

    private var animSuccess: ObjectAnimator? = null
    private var animUploading: ObjectAnimator? = null
    private var animFadeOut: ObjectAnimator? = null

    var interceptor: IClickInterceptor? = null

    var listener: IOnAttachmentButtonClickedListener? = null

    interface IOnAttachmentButtonClickedListener {

        fun onCancelButtonClick()

        fun onDeleteButtonClick()

        fun onFailedUploadButtonClick(view: View)

        fun onReUploadButtonClick()

        fun onTriggerAttachmentSelected()
    }

    init {
        inflate(context, R.layout.attatchment_layout, this)
        setBackgroundResource(R.drawable.bg_attachment_button)
        // Index 0 puts the content view below the inflated overlay, because children are drawn in
        // order.
        addView(businessView, 0)

        clipChildren = true
        // This clips the icons moved by translationY to the outline that the background drawable
        // gives, so they do not draw outside the button.
        clipToOutline = true
        findViewById<View>(R.id.cancel_uploading_view).setOnClickListener(this)
        findViewById<TextView>(R.id.re_upload_button).setOnClickListener(this)
        // Subclasses without a trigger return null, and no listener is set for it.
        getTriggerUploadView()?.setOnClickListener(this)
        findViewById<View>(R.id.upload_error_view).setOnClickListener(this)
    }

    open fun getType(): Int {
        return 1
    }

    abstract fun onUploadProgress(progress: Float, ignoreStatus: Boolean = false)

    abstract fun getTriggerUploadView(): View?

    abstract fun getBusinessView(): View

    fun hideUploadErrorView() {
        findViewById<View>(R.id.upload_error_view).visibility = View.GONE
    }

    open fun showUploadUI() {
        uploading = true
        businessView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = View.GONE
        findViewById<View>(R.id.upload_error_view).visibility = View.GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = View.GONE
    }

    /**
     * Unlike success, failure stops any running animation before showing the error view.
     */
    open fun onUploadFailed() {
        cancelAllAnim()
        uploading = false
        businessView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = View.GONE
        findViewById<View>(R.id.upload_error_view).visibility = View.VISIBLE
        findViewById<View>(R.id.cancel_uploading_view).visibility = View.GONE
    }

    open fun onUploadSuccess(hideUploadSuccessIcon: Boolean = false) {
        uploading = false
        businessView.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = View.GONE
        findViewById<View>(R.id.upload_error_view).visibility = View.GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = View.GONE
        // INVISIBLE keeps the overlay's layout space while hiding the success icon.
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = if (hideUploadSuccessIcon) View.INVISIBLE else View.VISIBLE
    }

    private fun cancelAllAnim() {
        try {
            // Android calls onAnimationEnd after onAnimationCancel, so cancelling a running
            // success animation starts a new fade-out through its end callback. The later
            // animFadeOut cancel then stops that new fade, so this order matters.
            animSuccess?.cancel()
            animUploading?.cancel()
            animFadeOut?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, e.message.toString())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAllAnim()
    }


    /**
     * The success icon is hidden before the cancel so that it does not stay visible while the
     * uploading icon bobs.
     */
    fun startUploadingAnim() {
        val imgSuccessView = findViewById<ImageView>(R.id.img_audio_upload_success_view)
        imgSuccessView.visibility = View.INVISIBLE

        cancelAllAnim()
        val imgUploadingView = findViewById<ImageView>(R.id.img_audio_uploading_view)
        if (imgUploadingView != null) {
            // If dip2px returns 24, the icon moves from translationY 24 to -24 in 1000 ms, then
            // jumps back and repeats until it is cancelled.
            val E = DensityUtils.dip2px(this.context, 12f).toFloat()
            val transA = E
            val transB = -E
            animUploading = ObjectAnimator.ofFloat(findViewById<View>(R.id.img_audio_uploading_view), "translationY", transA, transB)
            animUploading?.duration = 1000
            animUploading?.repeatCount = ValueAnimator.INFINITE
            animUploading?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // This restores full opacity, because an earlier fade-out may have left the
                    // overlay at alpha 0.
                    findViewById<FrameLayout>(R.id.audio_uploading_view).alpha = 1f
                    imgUploadingView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    imgUploadingView.visibility = View.INVISIBLE
                }

                // On cancel both this callback and onAnimationEnd run, and both hide the icon.
                override fun onAnimationCancel(animation: Animator) {
                    imgUploadingView.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })

            animUploading?.start()
        }
    }

    fun startSuccessAnim() {
        cancelAllAnim()
        val imgSuccessView = findViewById<ImageView>(R.id.img_audio_upload_success_view)
        if (imgSuccessView != null) {
            // The icon starts one measured height below its place and slides up to 0 in 300 ms. If
            // the view has not been measured yet, the height is 0 and the icon does not move.
            val transA = findViewById<ImageView>(R.id.img_audio_upload_success_view).measuredHeight.toFloat()
            val transB = 0f
            animSuccess = ObjectAnimator.ofFloat(findViewById<View>(R.id.img_audio_upload_success_view), "translationY", transA, transB)
            animSuccess?.interpolator = AccelerateDecelerateInterpolator()
            animSuccess?.duration = 300
            animSuccess?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    findViewById<FrameLayout>(R.id.audio_uploading_view).alpha = 1f
                    imgSuccessView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The fade-out starts only after the slide finishes. It also starts after a
                    // cancel, because Android calls end after cancel.
                    startFadeOutAnim()
                }

                override fun onAnimationCancel(animation: Animator) {
                    imgSuccessView.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            animSuccess?.start()
        }
    }

    internal fun startFadeOutAnim() {
        // The 2000 ms fade from alpha 1 to 0 replaces the reference without cancelling an earlier
        // fade that is still running.
        animFadeOut = ObjectAnimator.ofFloat(findViewById<View>(R.id.audio_uploading_view), "alpha", 1f, 0f)
        animFadeOut?.duration = 2000
        animFadeOut?.start()
    }

    /**
     * Reset only changes visibility. It leaves the uploading and displayMode flags and any running
     * animators unchanged.
     */
    open fun reset() {
        businessView.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = View.GONE
        findViewById<View>(R.id.upload_error_view).visibility = View.GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = View.GONE
    }

    override fun onClick(v: View?) {

        // When the interceptor returns true, every click is dropped, including clicks on the
        // trigger.
        if (interceptor?.checkInterceptor() == true) {
            return
        }

        // The trigger is checked before the overlay ids, so a trigger view that shares one of
        // those ids still counts as a trigger click.
        if (v == getTriggerUploadView() && getTriggerUploadView() != null) {
            listener?.onTriggerAttachmentSelected()
        } else if (v?.id == R.id.cancel_uploading_view) {
            listener?.onCancelButtonClick()
        } else if (v?.id == R.id.re_upload_button) {
            listener?.onReUploadButtonClick()
        } else if (v?.id == R.id.upload_error_view) {
            // The error view is passed to the listener, for example so that it can position
            // something against it.
            listener?.onFailedUploadButtonClick(findViewById(R.id.upload_error_view))
        }
    }

    /**
     * This sets displayMode and swaps the background. Nothing here switches back to the normal
     * background.
     */
    open fun showAsDisplayMode() {
        displayMode = true
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = View.INVISIBLE
        setBackgroundResource(R.drawable.bg_attachment_button_display_bg)
    }

    companion object {
        private const val TAG = "BaseAttachmentButton"
    }

}
