/*
 * Full-size subject panel that shows the saved blank answer as text, an action bar with camera and
 * image buttons, and a horizontal strip of attached images. Its data comes from the base class:
 * exerciseViewModel, questionId, imageList and listener. inflateLayout builds the bar and the
 * strip, and notifyDataUpdate refreshes both after images change. setTextInputView connects an
 * external EditTextInputView: tapping the text opens it with the draft or the saved answer,
 * committing saves the answer, and dismissing keeps any non-blank text as a draft.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView
import com.renvivex.eclass.studentzone.ui.widget.InputView
import com.renvivex.eclass.studentzone.ui.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.ui.widget.exercise.ImageAttachmentButton

class SubjectPanelFullSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SubjectPanelBaseView(context, attrs, defStyleAttr) {

    private lateinit var llActionBarLayout: LinearLayout

    private lateinit var subjectInputTextView: SubjectInputTextView

    private var imageAddButton: ImageAttachmentButton? = null

    private var cameraAddButton: ImageAttachmentButton? = null

    /**
     * Gap in pixels placed to the left of each image except the first; it is converted from dp
     * once, at construction.
     */
    private val marginLeft = DensityUtils.dip2px(context, 10.67F)

    init {
        LayoutInflater.from(context).inflate(R.layout.paper_subject_question_full_size, this, true).also {
            subjectInputTextView = findViewById(R.id.subjectInputTextView)
            llActionBarLayout = findViewById(R.id.llActionBarLayout)
        }
    }

    override fun inflateLayout() {
        // 填空题的答案直接显示文本
        subjectInputTextView.setText(exerciseViewModel.getSubjectBlankAnswer(questionId))

        // Clearing first stops repeated inflateLayout calls from stacking duplicate camera and
        // image buttons.
        llActionBarLayout.removeAllViews()

        // 相机
        cameraAddButton = buildCameraImageBtnView(llActionBarLayout)
        // A null result is skipped, so that button gets no listener and is not added to the bar.
        cameraAddButton?.let {
            it.setDrawBoardRequestListener(listener)
            llActionBarLayout.addView(it)
        }
        // 图片
        imageAddButton = buildAddImageBtnView(llActionBarLayout)
        imageAddButton?.let {
            it.setDrawBoardRequestListener(listener)
            llActionBarLayout.addView(it)
        }
        // Hides the whole bar once isImageListMax reports that no more images can be attached.
        checkActionBarStatus()

        // 图片列表
        findViewById<RecyclerView>(R.id.recyclerViewImgList).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            it.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            // The decoration is added only once, so reinflating does not stack offsets. Position 0
            // gets no left gap and every later image gets marginLeft.
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        if (parent.getChildAdapterPosition(view) > 0) {
                            outRect.left = marginLeft
                        } else {
                            outRect.left = 0
                        }
                    }
                })
            }
        }.adapter = SubjectImageAdapter()
    }

    /**
     * Redraws the image strip and then re-checks whether the action bar should still be visible.
     */
    override fun notifyDataUpdate() {
        findViewById<RecyclerView>(R.id.recyclerViewImgList).adapter?.notifyDataSetChanged()
        checkActionBarStatus()
    }

    private fun checkActionBarStatus() {
        llActionBarLayout.visibility = if (isImageListMax()) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the container's children with trueInputView and routes typing into the EditText
     * inside its LengthLimitEditText.
     */
    override fun setTextInputView(input: EditTextInputView?) {
        inputView = input
        inputView?.also {
            it.removeAllViews()
            it.setDisplayView(trueInputView)
            val limitEditText: LengthLimitEditText = trueInputView.findViewById(R.id.editTextInput)
            it.setInputView(limitEditText.editText)
        }
        trueInputView.findViewById<View>(R.id.btnCommit).setOnClickListener {
            val answer = inputView?.inputView!!.text.toString()
            // Only non-blank text is stored as draft slot 0, but updateAnswer runs even for blank
            // text, so an emptied field is still saved as the answer.
            if (answer.isNotBlank()) {
                exerciseViewModel.putDraft(questionId, 0, answer)
            }
            exerciseViewModel.updateAnswer(6, currentQuestion.order - 1, questionId, mutableListOf(answer), "", false, 3)
            inputView?.commit()
            // Copies the committed text into the panel so the panel matches what was saved.
            subjectInputTextView.setText(answer)
        }
        inputView?.setDismissListener(object : InputView.IEditTextDismissListener {
            override fun onDismiss(draft: String?) {
                // Closing without committing keeps non-blank text as a draft, so the next tap
                // restores it.
                if (!draft.isNullOrBlank()) {
                    exerciseViewModel.putDraft(questionId, 0, draft)
                }
            }
        })
        subjectInputTextView.setClickListener {
            // A non-blank draft takes priority over the saved answer: with a saved answer "12" and
            // a draft "15", the editor opens with "15".
            var text = exerciseViewModel.getSubjectBlankAnswer(questionId)
            val draft = exerciseViewModel.getDraft(questionId,0)
            if(!draft.isNullOrBlank()){
                text = draft
            }
            inputView?.visibility = View.VISIBLE
            inputView?.startInput(text)
        }
    }

    /**
     * Binds each imageList entry to a small thumbnail, and the item count equals imageList.size.
     */
    inner class SubjectImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.paper_subject_small_img, group, false)
            return ImageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

        /**
         * The last position reports viewTypeImgNew and the others report viewTypePicture.
         * onCreateViewHolder builds the same ImageViewHolder for both.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) {
                viewTypeImgNew
            } else viewTypePicture
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.buildImageLayout(imageList[position])
        }
    }
}
