/*
 * Provides a base for an attachment upload button: a subclass supplies the main view, and this
 * layout places a shared set of overlay views from an inflated layout on top of it. Clicks on
 * these views go to a listener unless an interceptor blocks them. The show and reset methods
 * switch which overlays are visible and set the uploading and displayMode flags.
 * startUploadingAnim loops an icon up and down, while startSuccessAnim slides a success icon in
 * and then fades out the uploading container. Both animation starts, showUploadFailed and
 * detaching from the window cancel any running animators first.
 */
package com.renvivex.eclass.libexam.attachment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libhtml.utils.DensityUtils

abstract class BaseAttachmentButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), View.OnClickListener {

    interface IOnAttachmentButtonClickedListener {
        /**
         * 点击主体进行上传图片，音频
         */
        fun onTriggerUpload()

        /**
         * 上传失败，点击错误提示
         */
        fun onUploadErrorClicked(anchor: View)

        /**
         * 点击重新上传按钮
         */
        fun onReUploadClicked()

        /**
         * 点击取消上传
         */
        fun onCancelUpload()
    }

    /**
     * Kotlin runs this initializer while the base constructor is still running, before any
     * subclass property is set, so getBusinessView must not read subclass fields.
     */
    private var businessView: View = getBusinessView()

    var listener: IOnAttachmentButtonClickedListener? = null
    var interceptor: IClickInterceptor? = null

    /**
     * Set only by showDisplayMode and never cleared here; subclasses read it.
     */
    protected var displayMode = false
    /**
     * True only after showUploadingState; every other state method except resetToIdle and
     * showDisplayMode sets it back to false.
     */
    protected var uploading = false
    var clientTaskId = ""
    var questionOrder = -1

    abstract fun getBusinessView(): View
    /**
     * Not called in this class; subclasses get the default finished = false.
     */
    abstract fun getTriggerUploadView(): View?
    abstract fun onUploadProgress(mId: Float, finished: Boolean = false)

    companion object {}

    /**
     * Returns 1 unless a subclass overrides it; nothing here reads it.
     */
    open fun getType(): Int {
        return 1
    }

    init {
        // Inflating with this as root adds the overlay views as children first.
        inflate(getContext(), R.layout.exam_attatchment_layout, this)
        setBackgroundResource(R.drawable.exam_bg_attachment_button)
        // Index 0 makes the business view the bottom child, so a FrameLayout draws the overlays
        // above it.
        addView(businessView, 0)
        clipChildren = true
        // Clips children to the outline of the background set above.
        clipToOutline = true

        val cancelUploadView = findViewById<View>(R.id.cancel_uploading_view)
        cancelUploadView.setOnClickListener(this)

        val reUploadView = findViewById<TextView>(R.id.re_upload_button)
        reUploadView.setOnClickListener(this)

        // This is also called during base construction, and it may return null, in which case only
        // the overlay views take clicks.
        val triggerUploadView = getTriggerUploadView()
        triggerUploadView?.setOnClickListener(this)
        findViewById<View>(R.id.upload_error_view).setOnClickListener(this)
    }

    /****************************** 真实动画逻辑的实现 ********************************/
    private var successAnimator: ObjectAnimator? = null
    private var uploadingAnimator: ObjectAnimator? = null
    private var fadeAnimator: ObjectAnimator? = null


    /**
     * INVISIBLE keeps the uploading container's space in the layout, while the failed panel stays
     * GONE and only the error marker shows.
     */
    open fun showUploadFailed() {
        cancelAnimators()
        uploading = false
        businessView.visibility = VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = INVISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = GONE
        findViewById<View>(R.id.upload_error_view).visibility = VISIBLE
        findViewById<View>(R.id.cancel_uploading_view).visibility = GONE
    }

    /**
     * 上传过程中的 view
     */
    open fun showUploadingState() {
        uploading = true
        businessView.visibility = VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = GONE
        findViewById<View>(R.id.upload_error_view).visibility = GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = GONE
    }

    /**
     * 默认状态的 view
     */
    open fun showIdleState(isUploadErrorShow: Boolean) {
        uploading = false
        businessView.visibility = VISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = GONE
        findViewById<View>(R.id.upload_error_view).visibility = GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = GONE
        // When an error is shown, the container is hidden but keeps its layout space.
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = if (isUploadErrorShow) INVISIBLE else VISIBLE
    }

    fun hideUploadError() {
        findViewById<View>(R.id.upload_error_view).visibility = GONE
    }

    /**
     * Lets subclasses stop the private animators.
     */
    protected fun cancelAnimations() = cancelAnimators()

    private fun cancelAnimators() {
        // Exceptions from cancel are printed and logged, not rethrown.
        try {
            successAnimator?.cancel()
            uploadingAnimator?.cancel()
            fadeAnimator?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("BaseAttachmentButton", e.message.toString())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite uploading loop once the view leaves the window.
        cancelAnimators()
    }

    /**
     * Matches showIdleState(true) except that the uploading flag is left as it is.
     */
    open fun resetToIdle() {
        businessView.visibility = VISIBLE
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = INVISIBLE
        findViewById<LinearLayout>(R.id.upload_failed_view).visibility = GONE
        findViewById<View>(R.id.upload_error_view).visibility = GONE
        findViewById<View>(R.id.cancel_uploading_view).visibility = GONE
    }

    override fun onClick(v: View?) {
        // When the interceptor returns true, every click is dropped, including cancel.
        if (interceptor?.shouldIntercept() == true) {
            return
        }
        // The null check matters: with no trigger view, a null v would equal null and wrongly fire
        // onTriggerUpload.
        if (v == getTriggerUploadView() && getTriggerUploadView() != null) {
            listener?.onTriggerUpload()
            return
        }
        when (v?.id) {
            R.id.cancel_uploading_view -> {
                listener?.onCancelUpload()
            }

            R.id.re_upload_button -> {
                listener?.onReUploadClicked()

            }

            R.id.upload_error_view -> {
                // Passes the error view itself as the anchor.
                listener?.onUploadErrorClicked(findViewById(R.id.upload_error_view))

            }
        }
    }

    /**
     * Other overlay views keep their visibility; only the container is hidden and the background
     * swapped.
     */
    open fun showDisplayMode() {
        displayMode = true
        findViewById<FrameLayout>(R.id.audio_uploading_view).visibility = INVISIBLE
        setBackgroundResource(R.drawable.exam_bg_attachment_button_display_bg)
    }

    fun startUploadingAnim() {
        // Hides the success icon so it does not show during the loop.
        val img = findViewById<ImageView>(R.id.img_audio_upload_success_view)
        img.visibility = View.INVISIBLE
        cancelAnimators()
        // If the layout has no such view, no animation starts.
        val imgUploading = findViewById<ImageView?>(R.id.img_audio_uploading_view)
        if (imgUploading != null) {
            // With 12dp, the icon moves from 12dp below its place to 12dp above over 1000 ms, then
            // restarts at the bottom.
            val height = DensityUtils.dpToPx(context, 12f).toFloat()

            uploadingAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.img_audio_uploading_view),
                "translationY",
                0f + height,
                0f - height
            )
            uploadingAnimator?.duration = 1000
            uploadingAnimator?.repeatCount = ObjectAnimator.INFINITE
            uploadingAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Resets alpha because an earlier fade may have left the container at 0.
                    findViewById<FrameLayout>(R.id.audio_uploading_view).alpha = 1.0f
                    imgUploading.visibility = View.VISIBLE
                }

                // With an infinite repeat, this runs only after a cancel, since cancel calls
                // onAnimationCancel and then onAnimationEnd.
                override fun onAnimationEnd(animation: Animator) {
                    imgUploading.visibility = View.INVISIBLE

                }

                override fun onAnimationCancel(animation: Animator) {
                    imgUploading.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            uploadingAnimator?.start()
        }
    }

    fun startSuccessAnim() {
        cancelAnimators()
        val imgSuccess = findViewById<ImageView?>(R.id.img_audio_upload_success_view)
        if (imgSuccess != null) {
            // A 48px measured height starts the icon 48px down and slides it to 0; if the view is
            // not measured yet, the height is 0 and the icon does not move.
            val heightF =
                findViewById<ImageView>(R.id.img_audio_upload_success_view).measuredHeight.toFloat()
            successAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.img_audio_upload_success_view),
                "translationY",
                heightF,
                0f
            )
            successAnimator?.interpolator = AccelerateDecelerateInterpolator()
            successAnimator?.duration = 300
            successAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    findViewById<FrameLayout>(R.id.audio_uploading_view).alpha = 1.0f
                    imgSuccess.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Chains into the container fade once the slide finishes.
                    startAudioFadeOut()
                }

                override fun onAnimationCancel(animation: Animator) {
                    imgSuccess.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            successAnimator?.start()
        }
    }

    /**
     * Fades the whole uploading container from 1 to 0 over 2000 ms; nothing here restores alpha
     * until an animation start sets it back to 1.
     */
    private fun startAudioFadeOut() {
        fadeAnimator = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.audio_uploading_view),
            "alpha", 1f, 0f
        )
        fadeAnimator?.duration = 2000
        fadeAnimator?.start()
    }
}
