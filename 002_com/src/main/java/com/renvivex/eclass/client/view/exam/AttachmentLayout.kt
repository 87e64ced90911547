/*
 * Shows a question's image attachments in one row (imageList) and its add buttons in a second row
 * (imageListBarLayout), both taken from the layout inflated in init. Adding or deleting an image
 * ends in layoutAttachments, which spaces the images and shows the last bar button only while
 * fewer than five images exist. Images are identified by clientTaskId. reorderAttachments acts
 * only when its order argument equals questionOrder. Listeners and the interceptor are copied onto
 * each button as it is added, so they must be set before adding.
 */
package com.renvivex.eclass.client.view.exam

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView
import com.renvivex.log.loglib.FLog

/**
 * 用于适应 带有多个拍照、录音等按钮 功能的布局
 */
class AttachmentLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ImageAttachmentButton.OnDeleteAction, ISelectorItemView {

    /**
     * The 10.67dp gap between neighbouring buttons, converted to pixels once at construction.
     */
    private val itemSpacing = DensityUtils.dip2px(context, 10.67f)

    private val imageList: ViewGroup
    private val imageListBarLayout : ViewGroup
    /**
     * Only the most recently added bar button gets a margin and is shown or hidden by
     * layoutAttachments.
     */
    private var lastImageButton: ImageAttachmentButton? = null

    var interceptor: IClickInterceptor? = null
    var reUploadListener: AttachmentReUploadListener? = null
    var deleteListener: AttachmentDelListener? = null

    /**保存每个答题卡的录音按钮*/
    var audioAttachmentButton : AudioAttachmentButton? = null

    /**保存问题序号  在同一个父布局等内部通过序号进行判断  如果给图片重新排序 好知道图片的问题序号*/
    var questionOrder = -1

    init {
        // attachToRoot is true, so rootView is this layout itself and the lookups search its
        // inflated children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_subject_question_item_client, this@AttachmentLayout, true)
        imageListBarLayout = rootView.findViewById(R.id.llImageListBarLayout)
        imageList = rootView.findViewById(R.id.llImageList)
        orientation = LinearLayout.VERTICAL
        isClickable = false
        isEnabled = false
    }

    fun addImageAttachment(imageView: ImageAttachmentButton) {
        imageList.addView(imageView)
        // Copied at this moment: setting reUploadListener or deleteListener later does not reach
        // images already added.
        imageView.reUploadListener = reUploadListener
        imageView.deleteListener = this.deleteListener
        // Makes a button's delete action call onImageDeleted here, which removes the view and
        // re-lays out the rest.
        imageView.onDeleteActionListener = this
        layoutAttachments()
    }

    fun addImageListBarButton(imageView: ImageAttachmentButton) {
        imageListBarLayout.addView(imageView)
        lastImageButton = imageView
        // The interceptor is copied at add time, like the image listeners.
        lastImageButton?.interceptor = interceptor
        layoutAttachments()
    }


    /**
     * Consumes every touch that reaches this view, so touches that no child handles do not pass on
     * to parents.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    override fun onImageDeleted(button: ImageAttachmentButton) {
        imageList.removeView(button)
        layoutAttachments()
    }

    /**删除图片*/
    fun removeImageAttachment(taskId: String) {
        val imageAttachment = findImageAttachment(taskId)
        // An unknown task id changes nothing.
        if (imageAttachment != null) onImageDeleted(imageAttachment)
    }

    /**调整现存的图片位置*/
    private fun layoutAttachments() {
        val imageAttachmentsCount = imageList.childCount
        // The range is 1-based, and with no children 1..0 is empty, so the loop is skipped.
        for (i in 1..imageAttachmentsCount) {
            val imageView = imageList.getChildAt(i - 1)
            val lp = imageView.layoutParams as MarginLayoutParams
            // Every image but the first gets a leading gap; three images get margins 0, s, s.
            lp.marginStart = if (i == 1) 0 else itemSpacing
            imageView.layoutParams = lp
        }
        lastImageButton?.let {
            val lp = it.layoutParams as MarginLayoutParams
            // The bar button has no leading gap when there are no images.
            lp.marginStart = if (imageAttachmentsCount == 0) 0 else itemSpacing
            it.layoutParams = lp
            // With 4 images the button stays visible; at 5 it is hidden, so no sixth image can be
            // added through it.
            if (imageAttachmentsCount < MAX_IMAGE_COUNT) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
            // The button switches to add mode once at least one image exists.
            it.setAddMode(imageAttachmentsCount > 0)
        }
    }

    /**查找图片*/
    fun findImageAttachment(clientTaskId: String): ImageAttachmentButton? {
        try {
            val imageAttachmentsCount = imageList.childCount
            for (i in 1..imageAttachmentsCount) {
                // A child of another type throws here; the catch below logs it and the method
                // returns null.
                val child = imageList.getChildAt(i - 1) as ImageAttachmentButton
                if (child.clientTaskId == clientTaskId) return child
            }
        } catch (e : Exception){
            FLog.error("AttachmentLayout", e.message.toString())
        }

        return null
    }

    /**当前图片数量*/
    fun getImageCount(): Int {
        return imageList.childCount
    }

    /**重新排序图片*/
    fun reorderAttachments(order: Int, newTaskIdList: List<String>) {
        // Calls meant for other questions are ignored.
        if (questionOrder != order) return
        try {
            val childCount = imageList.childCount
            // With zero or one image the order cannot change.
            if (childCount < 2) return

            // Each id found is moved to the next position in list order, e.g. children a,b with list [b,a]
            // become b,a. Ids with no matching image are skipped.
            var position = 0
            newTaskIdList.forEach { clientTaskId ->
                val imageButton = findImageAttachment(clientTaskId)
                if (imageButton != null) {
                    // Each found image is pulled out and reinserted at the next slot, so images
                    // not named in the list end up after the listed ones.
                    imageList.removeView(imageButton)
                    imageList.addView(imageButton, position)
                    position++
                }
            }
        } catch (e : Exception) {
            FLog.error("AttachmentLayout", e.message.toString())
        }

    }

    /**
     * As a selector item this layout always reports itself as not selected.
     */
    override fun isItemSelected(): Boolean {
        return false
    }

    override fun setItemSelected(isSelected: Boolean) {
        // do nothing
    }

    companion object {
        private const val MAX_IMAGE_COUNT = 5
    }
}
