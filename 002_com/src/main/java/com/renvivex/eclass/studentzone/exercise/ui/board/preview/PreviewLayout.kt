/*
 * Hosts a board navigation strip with add, previous, next and page-count controls, plus a
 * collapsible panel whose list shows board previews through a PreViewAdapter. Clicks come into
 * onClick, which first wakes the toolbar and then adds a board, steps between boards or toggles
 * the panel. Each step moves currentPosition, tells the IDrawBoardsController to switch boards,
 * moves the adapter's selection and redraws the page label and arrow icons. The adapter is handed
 * whatever list boardVOs holds at that moment, so setIDrawBoard must run before setIWriteBoards.
 * setIWriteBoards must also run before any add or step, since those dereference the controller
 * with !!.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Toast

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.board.SimpleItemTouchHelper
import com.renvivex.eclass.studentzone.exercise.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.exercise.ui.board.fadeIn
import com.renvivex.eclass.studentzone.exercise.ui.board.fadeToDim
import com.renvivex.eclass.studentzone.exercise.ui.board.show
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.DrawBoardToolBar
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

import kotlinx.android.synthetic.main.write_board_preview_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PreviewLayout : FrameLayout, View.OnClickListener, IPreviewLayout {

    /**
     * Index of the shown board within boardVOs; kept in step with the adapter's selectedPosition.
     */
    private var currentPosition = 0
    /**
     * Checked by addBoard; the add button also stops at a fixed 5, so a value above 5 only matters
     * when addBoard is called directly.
     */
    private var maxBoardNum = 5 //最大画布数
    /**
     * This same list instance is passed to the adapter in setIWriteBoards; replacing it afterwards
     * leaves the adapter on the old list.
     */
    private var boardVOs = arrayListOf<BoardVO>()
    /**
     * Set true by the dimming branch and false by the fade-in branch of setToolBarVisible; it only
     * guards against repeating the same transition.
     */
    private var toolBarVisible = false
    private var adapter: PreViewAdapter? = null
    private var drawBoardsController: IDrawBoardsController? = null
    /**
     * Non-null for two seconds after the board-limit toast, which keeps the toast from repeating
     * on rapid taps.
     */
    private var job: Job? = null
    private var bitmaps: MutableList<Bitmap>? = null
    private var bitmap: Bitmap? = null
    /**
     * Changed only when a slide animation ends, so it keeps its old value while the panel is
     * moving.
     */
    var previewVisible = false
    var drawBoardToolListener: DrawBoardToolBar.DrawBoardToolListener? = null

    override fun updatePageNumberState() {
        updatePageState()
    }

    fun setMaxBoardNum(maxBoardNum: Int) {
        this.maxBoardNum = maxBoardNum
    }

    /**
     * Does not refresh the page label or arrows; callers use updatePageNumberState for that.
     */
    override fun setCurrentPosition(position: Int) {
        currentPosition = position
        adapter?.selectedPosition = position
    }

    /**
     * Slides the panel away and dims the toolbar.
     */
    fun hidePreview() {
        setPreviewVisibility(false)
        setToolBarVisible(false)
    }

    /**
     * Only wakes the toolbar; the preview panel itself opens through setPreviewVisibility.
     */
    fun showPreview() {
        setToolBarVisible(true)
    }

    fun setIDrawBoard(boardVOs: List<BoardVO>) {
        // The cast throws ClassCastException unless the caller passes an ArrayList, and the list
        // is kept by reference rather than copied.
        this.boardVOs = boardVOs as ArrayList<BoardVO>
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Each branch runs only when the flag shows the opposite state, so repeated calls with the
     * same argument do nothing; waking also calls onToolReset on the listener.
     */
    private fun setToolBarVisible(visible: Boolean) {
        if (visible && toolBarVisible) {
            fadeIn()
            toolBarVisible = false
            drawBoardToolListener?.onToolReset()
        } else if (!visible && !toolBarVisible) {
            fadeToDim()
            toolBarVisible = true
        }
    }

    fun setPreviewVisibility(visible: Boolean) {
        if (!visible && previewVisible) {
            val hideAnimation =
                AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom).apply {
                    interpolator = DecelerateInterpolator()
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationEnd(animation: Animation) {
                            // GONE is set only after the slide finishes, so the panel stays drawn
                            // while it moves out.
                            preview_fl!!.visibility = View.GONE
                            previewVisible = visible
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }

                        override fun onAnimationStart(animation: Animation) {
                        }
                    })
                }
            // Cancels a show slide that may still be running before the hide starts.
            preview_fl!!.clearAnimation()
            preview_fl!!.startAnimation(hideAnimation)
        } else if (visible && !previewVisible) {
            val showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom).apply {
                interpolator = DecelerateInterpolator()
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        previewVisible = visible
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationStart(animation: Animation) {
                    }
                })
            }
            // The panel is made visible and the adapter is told to reload before the slide starts.
            preview_fl!!.show()
            refreshAdapter()
            preview_fl!!.startAnimation(showAnimation)
        }
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.write_board_preview_layout, this)
        add_img!!.setOnClickListener(this)
        next_iv!!.setOnClickListener(this)
        previous_iv!!.setOnClickListener(this)
        pages_number_tv!!.setOnClickListener(this)
        // Two screen-sized white ARGB_8888 bitmaps are allocated in this method, each width ×
        // height × 4 bytes, e.g. 1080 × 1920 gives about 8.3 MB each.
        val bmp = Bitmap.createBitmap(
            SystemUtil.getScreenWidth(),
            SystemUtil.getScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        bmp.eraseColor(Color.parseColor("#FFFFFF"))
        val bitmaps = mutableListOf<Bitmap>()
        bitmaps.add(bmp)
        this.bitmaps = mutableListOf<Bitmap>()
        this.bitmaps!!.add(bmp)
        // Vertical scrolling is switched off in the layout manager; item gestures go through the
        // ItemTouchHelper attached in setIWriteBoards.
        preview_rv!!.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        bitmap = Bitmap.createBitmap(
            SystemUtil.getScreenWidth(),
            SystemUtil.getScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        bitmap!!.eraseColor(Color.parseColor("#FFFFFF"))
    }

    fun setIWriteBoards(iWriteBoards: IDrawBoardsController) {
        drawBoardsController = iWriteBoards
        // The adapter gets the current boardVOs instance and this view, so both read the same
        // list.
        adapter = PreViewAdapter(
            preview_rv,
            iWriteBoards,
            this@PreviewLayout,
            boardVOs
        )

        // Touch gestures on list items are routed to the adapter through SimpleItemTouchHelper.
        val callback = SimpleItemTouchHelper(adapter!!)
        ItemTouchHelper(callback).attachToRecyclerView(preview_rv)
        preview_rv!!.addItemDecoration(SpaceItemDecoration(7))
        preview_rv!!.adapter = adapter
    }


    private fun refreshAdapter() {
        adapter?.reloadPreviews()
    }

    override fun onClick(view: View) {
        // Any button first wakes the toolbar, firing onToolReset if it was dimmed.
        setToolBarVisible(true)
        when (view.id) {
            R.id.add_img -> {
                // The add button uses a fixed limit of 5 here while addBoard checks maxBoardNum,
                // so for taps the lower of the two wins.
                if (boardVOs.size < 5) {
                    addBoard()
                } else {
                    if (job == null) {
                        Toast.makeText(
                            context,
                            R.string.board_waring_more_than_upper_limit,
                            Toast.LENGTH_SHORT
                        ).show()
                        // Example: a tap at the limit at 0 s shows the toast, a tap at 1 s is
                        // ignored, and a tap after 2 s shows it again; the coroutine runs on the
                        // main dispatcher, so job is cleared on the UI thread.
                        val handle = GlobalScope.launch(Dispatchers.Main) {
                            delay(2000)
                            job = null
                        }
                        job = handle
                    }
                }
            }
            R.id.previous_iv -> {
                previousWriteBoard()
            }
            R.id.next_iv -> {
                nextWriteBoard()
            }
            R.id.pages_number_tv -> {
                setPreviewVisibility(!previewVisible)
            }
        }
    }

    override fun nextWriteBoard() {
        // With 3 boards the last index is 2, so a call at 2 returns at once; with an empty list
        // the bound is -1 and it also returns.
        if (currentPosition >= boardVOs.size - 1) return
        currentPosition += 1
        // The adapter's selection is set before the controller switches boards, and selectPosition
        // then receives the same new index.
        adapter?.selectedPosition = currentPosition
        drawBoardsController!!.nextBoard()
        adapter?.selectPosition(currentPosition)
        updatePageState()
    }

    override fun previousWriteBoard() {
        // Stops at the first board; otherwise mirrors nextWriteBoard step for step.
        if (currentPosition <= 0) return
        currentPosition -= 1
        adapter?.selectedPosition = currentPosition
        drawBoardsController!!.previousBoard()
        adapter?.selectPosition(currentPosition)
        updatePageState()
    }

    fun addBoard() {
        // Checked against maxBoardNum, so direct callers are capped by it rather than by the fixed
        // 5 in onClick.
        if (boardVOs.size >= maxBoardNum) {
            return
        }
        drawBoardsController!!.addBoard()
        // Read after the controller call, so it points at the new last board only if that call has
        // appended to the list this view holds: 2 boards becoming 3 gives index 2.
        currentPosition = boardVOs.size - 1
        adapter!!.insertPreview(currentPosition)
        updatePageState()
    }

    fun updatePageState() {
        // The label is one-based: index 1 of 3 boards reads 2 / 3.
        pages_number_tv?.text = currentPosition.plus(1).toString() + " / " + boardVOs.size

        // Only the arrow icons change; taps at either end still reach nextWriteBoard or
        // previousWriteBoard, whose bounds checks reject them.
        if (currentPosition == 0) {
            previous_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_answer_palette_left_disabled,
                    context.theme
                )
            )
        } else {
            previous_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_answer_palette_left_normal,
                    context.theme
                )
            )
        }

        // With one board both arrows show disabled; with an empty list 1 never equals 0, so the
        // next arrow stays normal.
        if (currentPosition + 1 == boardVOs.size) {
            next_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_answer_palette_right_disabled,
                    context.theme
                )
            )
        } else {
            next_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_answer_palette_right_normal,
                    context.theme
                )
            )
        }
    }
}
