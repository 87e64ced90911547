/*
 * Shows one exam question's blanks as a vertical list, where each row holds either typed text or
 * an uploaded image or drawing, and keeps the answers in sync with an AnswerExerciseBaseViewModel.
 * setViewModel must be called before setData, and setData before any row is clicked, because the
 * lateinit fields are read from there on. Text answers go in through a shared EditTextInputView;
 * the send button writes the text into a copy of the view model's answer list, pushes it back, and
 * re-reads cacheAnswerList. Image results arrive through updateImageResult and go to
 * FillBlankAdapter.restoreAnswer, which picks the row either by task id tag or by the row that
 * last opened the camera or drawboard.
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
import android.widget.FrameLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity
import com.renvivex.eclass.studentzone.ui.activity.ImageEditActivity
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView
import com.renvivex.eclass.studentzone.ui.widget.FillInBlankView
import com.renvivex.eclass.studentzone.ui.widget.InputView
import com.renvivex.eclass.studentzone.ui.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.vo.exercise.AttachmentUploadVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PaperAnswerFillBlankPanelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PaperAnswerFillBlankPanelView"
    }

    /**
     * Built in code and added in init as the only child of this FrameLayout.
     */
    private var recyclerView = RecyclerView(context)
    /**
     * Sizes are converted from dp to pixels once, at construction; spacingItem goes above every
     * row after the first, and firstTop goes above row 0.
     */
    private val spacingItem = DensityUtils.dip2px(context, 21.23F)
    private val firstTop = DensityUtils.dip2px(context, 37.33F)
    private val spacingHorizontal = DensityUtils.dip2px(context, 53.33F) //全屏的padding
    private val spacingHorizontal1 = DensityUtils.dip2px(context, 40F) //非全屏的padding

    /*
     保存答案 cacheAnswerList自动保存答案
     请求内存中的答案 exerciseViewModel.getAnswer(questionId)
     */
    private lateinit var currentQuestion: ExamQuestionVO //当前这个问题的全部数据
    private lateinit var questionId: String             //当前问题的uuid
    /**
     * Must be set through setViewModel before setData, the send button or any row callback runs,
     * or the lateinit access throws.
     */
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel //当前的viewModel 用来取全部数据的命令
    /**
     * Replaced with the view model's list after every updateAnswer; rows read it by position when
     * they bind.
     */
    private var cacheAnswerList = mutableListOf<String>()             //自动保存答案的缓存数据
    private lateinit var trueInputView: View                    //文字输入的View
    /**
     * Set when a row is clicked; the send button and the dismiss listener use it to choose which
     * slot to write.
     */
    private var activeFillInPosition = 0                        //正在操作的文字下标
    private var inputView: EditTextInputView? = null                  //输入控制
    private var isFullScreen = false                     //true为全屏模式

    /**
     * Recreated in setData so that rows bind against the new question.
     */
    private var adapter = FillBlankAdapter()

    init {
        // Inflated once and reused as the display of whichever EditTextInputView is passed to
        // setTextInputView.
        trueInputView = View.inflate(context, R.layout.fill_in_question_input, null)
        addView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Offsets are worked out on every layout pass, so a change from setFullScreenMode
                // shows up the next time the list lays out its rows.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = spacingItem
                } else {
                    outRect.top = firstTop
                }
                if (isFullScreen) {
                    outRect.left = spacingHorizontal
                    outRect.right = spacingHorizontal
                } else {
                    outRect.left = spacingHorizontal1
                    outRect.right = spacingHorizontal1
                }
            }
        })
        recyclerView.adapter = adapter
    }

    fun setData(questionVO: ExamQuestionVO) {
        currentQuestion = questionVO
        questionId = currentQuestion.uuid
        // Type 4 uses fillBlankCount for the number of slots; any other type gets one slot per
        // option, so 3 options give 3 slots.
        val fillBlankCount = if (currentQuestion.type == 4) currentQuestion.fillBlankCount else currentQuestion.options.size
        // Makes sure a default answer list exists before it is read on the next line.
        exerciseViewModel.initDefaultAnswerIfNeeded(currentQuestion.uuid, fillBlankCount)
        //初始化答案
        cacheAnswerList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
        // A new adapter starts with an empty items list and no pending requestImageView.
        adapter = FillBlankAdapter()
        recyclerView.adapter = adapter
    }

    /**
     * Clears the input view's children and installs trueInputView as its display, with the inner
     * edit text as its input source.
     */
    fun setTextInputView(input: EditTextInputView?) {
        inputView = input
        (inputView)?.apply {
            removeAllViews()
            setDisplayView(trueInputView)
            setInputView(((trueInputView.findViewById<View>(R.id.llEdInput)) as LengthLimitEditText).editText)
        }

        // Copies the answer list, writes the typed text at activeFillInPosition, pushes it as type
        // 4 with order - 1 as the question index, then refreshes the cache and rebinds every row.
        trueInputView.findViewById<View>(R.id.tvTelegramSend).setOnClickListener {
            FridayUtil.onEvent("pad_gap_filling_keyboard_click",
                    FridayConstants.FridayPropsKey.WORK_TYPE, FridayConstants.FridayProsValue.TYPE_TASK_PAPER)
            val cloneAnswerList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            // activeFillInPosition must lie inside the answer list, and inputView must be set, or
            // this line throws.
            cloneAnswerList[activeFillInPosition] = inputView?.getInputView()!!.text.toString()
            exerciseViewModel.updateAnswer(4, currentQuestion.order - 1, questionId, cloneAnswerList, "")
            inputView?.commit()
            cacheAnswerList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            recyclerView.adapter?.notifyDataSetChanged()
        }

        (inputView)?.apply {
            // On close, a non-blank text is saved as the draft for the active slot; empty or
            // whitespace text stores nothing.
            setDismissListener(object : InputView.IEditTextDismissListener {
                override fun onDismiss(draft: String?) {
                    draft?.let {
                        if (!it.isBlank()) {
                            exerciseViewModel.putDraft(questionId, activeFillInPosition, it)
                        }
                    }
                }
            })
        }
    }

    fun setViewModel(model: AnswerExerciseBaseViewModel) {
        exerciseViewModel = model
    }

    /**
     * Only stores the flag; the decoration and the row hints read it on the next layout or bind.
     */
    fun setFullScreenMode(fullScreen: Boolean) {
        isFullScreen = fullScreen
    }

    //拿到图片的回调
    fun updateImageResult(uploadVO: AttachmentUploadVO) {
        // Results for other questions are ignored. The result string becomes a status (for example
        // "uploading" gives 1) and is wrapped in a one-item list, so restoreAnswer takes its image
        // branch.
        Logger.i(TAG, "updateImageResult ${uploadVO.taskId}")
        if (uploadVO.questionId == questionId) {
            val status = getUploadStatus(uploadVO.result)
            val imageTaskOrder = exerciseViewModel.getImageTaskOrder(uploadVO.questionId, uploadVO.taskId)
            Logger.i(TAG, "updateImageResult taskOrder $imageTaskOrder")
            val audioUploadModel = AudioUploadModel(uploadVO.taskId, uploadVO.result, uploadVO.filePath, 0,
                    status, uploadVO.type, uploadVO.progress, imageTaskOrder)
            adapter.restoreAnswer(listOf(Gson().toJson(audioUploadModel)), uploadVO.imageIndex, uploadVO.progress, uploadVO.filePath, uploadVO.taskId, 1)
        }
    }

    inner class FillBlankItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fillInBlankView: FillInBlankView = itemView.findViewById(R.id.fillBlankView)
    }

    /**
     * items keeps every FillInBlankView ever created so that findViewByTaskId can search them;
     * requestImageView and operationType remember which row opened an editor and whether it was
     * the camera (2) or the drawboard (1).
     */
    inner class FillBlankAdapter : RecyclerView.Adapter<FillBlankItemViewHolder>() {

        private val items = mutableListOf<FillInBlankView>()
        private var requestImageView: FillInBlankView? = null
        val gson = GsonBuilder().create()
        var operationType = 1

        /**
         * Runs on the main dispatcher. A one-item list with index >= 0 is treated as an image
         * result; any other input replaces the whole cache.
         */
        fun restoreAnswer(list: List<String>, index: Int, progress: Float, localFile: String?, clientTaskId: String?, type: Int?) {
            GlobalScope.launch(Dispatchers.Main) {
                if (list.size == 1 && index >= 0) {
                    try {
                        val audioUploadModel = gson.fromJson(list[0], AudioUploadModel::class.java)
                        val view = if (clientTaskId == null) null else findViewByTaskId(clientTaskId)
                        // When no row's tag matches the task id, the pending requesting row takes
                        // the result, which is saved through onResultChanged; clearing
                        // requestImageView stops a later result from landing on the same row.
                        if (view == null) {
                            requestImageView?.let {
                                // 拿到了答案, 更新答案到UI
                                audioUploadModel.sourceType = operationType
                                updateImageData(requestImageView, audioUploadModel)
                                onResultChanged(requestImageView!!.index, gson.toJson(audioUploadModel))
                                requestImageView = null
                            }
                        } else {
                            // A row matched by tag only has its display and cache updated; nothing
                            // is written to the view model here.
                            updateImageData(view, audioUploadModel)
                            return@launch
                        }
                    } catch (e: Exception) {
                        // If parsing fails, the error is logged and nothing changes.
                        Logger.i(TAG, "restoreAnswer image result failed: ${e.message}")
                    }
                } else {
                    // Replaces the cache contents in place without notifying the adapter, so
                    // visible rows keep their old content until they rebind.
                    cacheAnswerList.clear()
                    cacheAnswerList.addAll(list)
                }
            }
        }

        /**
         * Saves the result as a draft too, then pushes a copy of the answer list with updateType 1
         * and updateIndex set to the position.
         */
        fun onResultChanged(position: Int, result: String) {
            exerciseViewModel.putDraft(questionId, position, result)
            val cloneAnswerList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
            cloneAnswerList[position] = result
            exerciseViewModel.updateAnswer(4, currentQuestion.order - 1,
                    questionId, cloneAnswerList, "", updateType = 1, updateIndex = position)
            cacheAnswerList = exerciseViewModel.getAnswer(questionId) as MutableList<String>
        }

        fun updateImageData(view: FillInBlankView?, newModel: AudioUploadModel) {
            view?.let {
                try {
                    // Keeps the sourceType already cached for this slot; if that entry can't be
                    // parsed, the catch leaves newModel's own sourceType unchanged.
                    val model = gson.fromJson(cacheAnswerList[view.index], AudioUploadModel::class.java)
                    newModel.sourceType = model.sourceType
                } catch (e: Exception) {
                }
                val newResult = gson.toJson(newModel)
                // Updates only the local cache and the row's display, not the view model.
                cacheAnswerList[view.index] = newResult
                view.setContent(newResult)
            }
        }

        /**
         * Linear scan that returns the first created view whose tag equals taskId, or null if none
         * does.
         */
        fun findViewByTaskId(taskId: String): FillInBlankView? {
            items.forEach {
                if (it.tag == taskId) {
                    return it
                }
            }
            return null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FillBlankItemViewHolder {
            val itemViewHolder = FillBlankItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fill_blank_view, parent, false))
            // Only views from newly created holders are added; recycled holders reuse views
            // already in the list.
            items.add(itemViewHolder.fillInBlankView)
            itemViewHolder.fillInBlankView.setWorkType(FridayConstants.FridayProsValue.TYPE_TASK_PAPER)
            return itemViewHolder
        }

        /**
         * The row count comes from fillBlankCount, whatever the question type.
         */
        override fun getItemCount() = currentQuestion.fillBlankCount

        override fun onBindViewHolder(viewHolder: FillBlankItemViewHolder, position: Int) {
            val fillInBlankView = viewHolder.fillInBlankView
            // Slots are shown to the user numbered from 1.
            fillInBlankView.setQuestionId(position + 1)
            fillInBlankView.setHint(if (isFullScreen) {
                fillInBlankView.context.getString(R.string.fill_in_blank_hint, position + 1)
            } else {
                fillInBlankView.resources.getString(R.string.fill_in_blank_hint_not_full_screen)
            })
            fillInBlankView.setHintMarginRight(46)
            // A slot that is missing from the cache or blank shows empty content.
            if (cacheAnswerList.size <= position || cacheAnswerList[position].isBlank()) {
                fillInBlankView.setContent("")
            } else {
                fillInBlankView.setContent(cacheAnswerList[position])
            }
            // The listener is set again on every bind, so it captures this holder and this
            // position.
            viewHolder.fillInBlankView.setOperationListener(object : FillInBlankView.IOperationListener {
                override fun onReUpload(taskId: String) {
                    exerciseViewModel.reUploadImage(currentQuestion.order - 1, taskId)
                }

                override fun openCamera() {
                    // The camera marks the request with operationType 2, and restoreAnswer copies
                    // that value into the result's sourceType.
                    operationType = 2
                    requestImageView = viewHolder.fillInBlankView
                    ImageEditActivity.startMe(context,
                            DrawBoardActivityVO(emptyList(), exerciseViewModel.getExamTaskId(), questionId))
                }

                override fun openDrawboard() {
                    operationType = 1
                    requestImageView = viewHolder.fillInBlankView
                    DrawBoardActivity.startMe(context,
                            DrawBoardActivityVO(emptyList(), exerciseViewModel.getExamTaskId(), questionId, writeType = 5))
                }

                override fun onResultChanged(result: String) {
                    this@FillBlankAdapter.onResultChanged(position, result)
                }

                // Reopens the stored image for this slot. The thumb list has only one entry, so
                // preClickPosition stays 0. A sourceType of 2 opens the image editor; any other
                // value opens the drawboard.
                override fun onEdit(taskId: String) {
                    requestImageView = viewHolder.fillInBlankView
                    exerciseViewModel.getAnswer(questionId)?.get(position)?.let { rawInfo ->
                        gson.fromJson(rawInfo, AudioUploadModel::class.java)?.let { rawAudio ->
                            val tempList = listOf(rawAudio)
                            var preClickPosition = 0
                            val boardThumbVOs = ArrayList<BoardThumbVO>()
                            tempList.sortedBy { it.index }.forEachIndexed { index, item ->
                                boardThumbVOs.add(BoardThumbVO(item.localPath, item.mTaskId))
                                if (item.mTaskId == taskId) {
                                    preClickPosition = index
                                }
                            }
                            val drawBoardActivityVO = DrawBoardActivityVO(boardThumbVOs, exerciseViewModel.getExamTaskId(), questionId, preClickPosition, 5)
                            if (2 == rawAudio.sourceType) {
                                ImageEditActivity.startMe(context, drawBoardActivityVO)
                            } else {
                                DrawBoardActivity.startMe(context, drawBoardActivityVO)
                            }
                        }
                    }

                }

            })
            // Does nothing if no input view is set. Otherwise it shows the input and opens it with
            // the slot's draft, or with the cached answer if the draft is blank; for example, a
            // draft of "" and a cache value of "abc" open with "abc".
            fillInBlankView.setOnClickListener {
                val input = inputView
                if (input == null) return@setOnClickListener
                ((trueInputView.findViewById<View>(R.id.llEdInput)) as LengthLimitEditText).setQuestionId(position + 1)
                input.visibility = View.VISIBLE
                activeFillInPosition = position
                val startInput = exerciseViewModel.getDraft(questionId, position)
                input.startInput(if (startInput.isBlank() && position < cacheAnswerList.size) {
                    cacheAnswerList[position]
                } else {
                    startInput
                })
            }
        }
    }

    /**
     * Turns an upload result into a status: "recording" or "loading" give 0, "uploading" gives 1
     * and "failed" gives 3. A non-blank value that starts with "http" (in any case) or "/" gives
     * 2, so "/sdcard/a.png" gives 2; anything else gives -1.
     */
    private fun getUploadStatus(result: String): Int {
        return when (result) {
            "recording" -> {
                0
            }
            "loading" -> {
                0
            }
            "uploading" -> {
                1
            }
            "failed" -> {
                3
            }
            else ->
                if (!result.isBlank() && (result.startsWith("http", true) || result.startsWith("/"))) {
                    2
                } else {
                    -1
                }
        }
    }
}
