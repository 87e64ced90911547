/*
 * Builds a full-size answer panel with three parts: a text view showing the saved answer, a
 * horizontal strip of image thumbnails and an action bar of attachment buttons. The action bar
 * hides once the image limit is reached. updateQuestionView rebuilds the buttons and the image
 * list for the current question, and refreshImages redraws the list and the bar after the images
 * change. setTextInputView wires an external editor: tapping the text view opens it with the draft
 * or saved answer, dismissing it keeps a non-blank draft, and committing stores the answer and
 * copies it back into the text view. View lookups by id go through a lazily created cache.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.base.widget.InputView
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.ImageAttachmentButton

class SubjectPanelFullSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : SubjectPanelBaseView(context, attrs, defStyleAttr) {

    /**
     * Gap in pixels, converted from dp, placed left of every thumbnail except the first.
     */
    private val itemSpacing = DensityUtils.dp2px(context, 10.67f)
    private lateinit var inputTextView: SubjectInputTextView
    private lateinit var actionBarLayout: LinearLayout
    /**
     * Both button fields are reassigned on each updateQuestionView and stay null when the factory
     * returns null.
     */
    private var firstAttachmentButton: ImageAttachmentButton? = null
    private var secondAttachmentButton: ImageAttachmentButton? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.paper_subject_question_full_size, this, true)
        inputTextView = findViewById(R.id.subjectInputTextView)
        actionBarLayout = findViewById(R.id.llActionBarLayout)
    }

    private fun updateActionBarVisibility() {
        actionBarLayout.visibility = if (isImageLimitReached()) View.GONE else View.VISIBLE
    }

    /**
     * Adding or removing images can cross the limit, so the bar's visibility is checked again
     * after the list is notified.
     */
    override fun refreshImages() {
        (findCachedView(R.id.recyclerViewImgList) as RecyclerView).adapter?.notifyDataSetChanged()
        updateActionBarVisibility()
    }

    override fun setTextInputView(view: EditTextInputView?) {
        inputView = view
        inputView?.let {
            // Clears the editor's children, installs trueInputView as what it displays and binds
            // the inner edit text as its input.
            it.removeAllViews()
            it.setDisplayView(trueInputView)
            val text = (trueInputView.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text))
            it.setInputView(text.editText)
        }
        (trueInputView.findViewById<View>(R.id.commit_button)).setOnClickListener {
            // Needs inputView set when commit is clicked, or the non-null assertion throws.
            val s = inputView?.inputView!!.text.toString()
            // Blank text is not kept as a draft, but it is still submitted as the answer below.
            if (s.isNotBlank()) {
                exerciseViewModel.setDraft(questionId, 0, s)
            }
            // Needs currentQuestion set, and passes its order minus one (order 3 becomes 2).
            exerciseViewModel.updateAnswer(6, currentQuestion!!.order - 1, questionId, listOf(s), "", fileType = 3)
            inputView?.updateBindView()
            inputTextView.setText(s)

        }
        // A null or blank dismissal leaves the existing draft in slot 0 untouched.
        inputView?.dismissListener = object : InputView.IEditTextDismissListener {
            override fun onDismiss(text: String?) {
                text?.let {
                    if (it.isNotBlank()) {
                        exerciseViewModel.setDraft(questionId, 0, text)
                    }
                }
            }
        }
        inputTextView.clickListener = {
            // a non-blank draft takes precedence over the saved answer
            var t = exerciseViewModel.getFirstAnswer(questionId)
            exerciseViewModel.getDraft(questionId, 0)?.let {
                if (it.isNotBlank()) {
                    t = it
                }
            }
            inputView?.visibility = View.VISIBLE
            inputView?.setDraftText(t)
        }
    }

    override fun updateQuestionView() {
        val answer = exerciseViewModel.getFirstAnswer(questionId)
        inputTextView.setText(answer)
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        actionBarLayout.removeAllViews()
        firstAttachmentButton = createCameraButton(actionBarLayout)?.also {
            it.drawBoardRequestListener = listener
            actionBarLayout.addView(it)
        }
        secondAttachmentButton = createAddButton(actionBarLayout)?.also {
            it.drawBoardRequestListener = listener
            actionBarLayout.addView(it)
        }
        updateActionBarVisibility()
        (findCachedView(R.id.recyclerViewImgList) as RecyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        //make recycleview can't over scroll
        (findCachedView(R.id.recyclerViewImgList) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        // Guards against adding a second decoration on later calls, which would double the
        // spacing.
        if ((findCachedView(R.id.recyclerViewImgList) as RecyclerView).itemDecorationCount == 0) {
            (findCachedView(R.id.recyclerViewImgList) as RecyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Position 0 gets no left offset, and each later thumbnail, for example
                    // position 2, gets itemSpacing.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.left = itemSpacing
                    } else {
                        outRect.left = 0
                    }
                }
            })
        }
        (findCachedView(R.id.recyclerViewImgList) as RecyclerView).adapter = SubjectImageAdapter()
    }

    /**
     * Shows one thumbnail per image, so the count equals imageList.size. The last position reports
     * viewTypeImgNew, but onCreateViewHolder ignores the type and inflates the same layout for
     * every item.
     */
    inner class SubjectImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        override fun getItemCount() = imageList.size

        override fun getItemViewType(position: Int): Int {
            if (position == itemCount - 1) {
                return viewTypeImgNew
            } else {
                return viewTypePicture
            }
        }

        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ImageViewHolder {
            val inflater = LayoutInflater.from(context).inflate(R.layout.paper_subject_small_img, group, false)
            return ImageViewHolder(inflater)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            holder.buildImageLayout(imageList[position])
        }
    }

    /**
     * Looks the id up once and stores the result. A null result is stored too, but the null check
     * means it is searched for again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var e = viewCache!![id]
        if (e == null) {
            e = findViewById(id)
            viewCache!![id] = e
        }
        return e
    }

    private var viewCache: HashMap<Int, View?>? = null
}
