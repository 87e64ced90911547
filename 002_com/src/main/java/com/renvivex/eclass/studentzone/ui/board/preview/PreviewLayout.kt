/*
 * Hosts the board page strip: a page counter, previous/next arrows, an add button and a sliding
 * panel (preview_fl) holding a non-scrolling RecyclerView of board previews. Every navigation step
 * moves currentPosition, pushes it to PreViewAdapter and to the IDrawBoardsController, then
 * redraws the counter and arrow icons through updatePagination. The boardVOs list is shared by
 * reference with the adapter, so setIDrawBoard has to run before setIWriteBoards. setIWriteBoards
 * must also come before any navigation or add action, since those dereference iWriteBoards with
 * !!. Any click first brings the tool view back through changeAlpha.
 */
package com.renvivex.eclass.studentzone.ui.board.preview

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.ui.board.hideToolView
import com.renvivex.eclass.studentzone.ui.board.showToolView
import com.renvivex.eclass.studentzone.ui.board.IWriteBoardTool
import com.renvivex.eclass.studentzone.ui.board.SimpleItemTouchHelper
import com.renvivex.eclass.studentzone.ui.board.drawboard.IDrawBoardsController
import com.renvivex.eclass.studentzone.ui.widget.board.DrawBoardToolBar
import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

import kotlinx.android.synthetic.main.write_board_preview_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreviewLayout : FrameLayout, View.OnClickListener, IPreviewLayout, IWriteBoardTool {
    //最大白板页数
    private var maxBoardNum = 5

    private var preViewAdapter: PreViewAdapter? = null
    private var iWriteBoards: IDrawBoardsController? = null
    /**
     * Flips only in the slide animation's onAnimationEnd, so while a slide is running it still
     * holds the old state and a repeated toggle restarts the same slide.
     */
    var previewVisible = false
    private var currentPosition = 0
    private var defaultBackground: Bitmap? = null
    /**
     * Records whether hideToolView was applied, so changeAlpha acts only on real transitions and
     * never shows or hides twice in a row.
     */
    private var hidden = false
    private var previewBitmapList: MutableList<Bitmap>? = null
    /**
     * The same list instance goes into PreViewAdapter in setIWriteBoards; its size drives the page
     * count and all navigation bounds.
     */
    private var boardVOs: ArrayList<BoardVO> = ArrayList()
    /**
     * Non-null for the 2 seconds after the limit toast, which keeps repeated taps on the add
     * button from stacking toasts.
     */
    private var job: Job? = null
    var drawBoardToolListener: DrawBoardToolBar.DrawBoardToolListener? = null

    //只能通过代码修改
    fun setMaxBoardNum(maxNum: Int) {
        this.maxBoardNum = maxNum
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    /**
     * Updates only the local index and the adapter's selection; the controller's board and the
     * page counter are left unchanged.
     */
    override fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
        preViewAdapter?.setCurrentPosition(currentPosition)
    }

    /**
     * Slides the preview panel away first, then hides the tool view.
     */
    override fun hide() {
        setPreviewVisibility(false)
        changeAlpha(false)
    }

    override fun show() {
        changeAlpha(true)
    }

    fun setIDrawBoard(boardVOs: List<BoardVO>) {
        // The cast needs the caller to pass a real ArrayList; any other List type throws
        // ClassCastException.
        this.boardVOs = boardVOs as ArrayList<BoardVO>
    }

    /**
     * For example, changeAlpha(true) after a hide shows the view, clears hidden and notifies the
     * listener, while a second changeAlpha(true) does nothing.
     */
    private fun changeAlpha(show: Boolean) {
        if (show && hidden) {
            showToolView(this)
            hidden = false
            drawBoardToolListener?.onPreviewLayoutClick()

        } else if (!show && !hidden) {
            hideToolView(this)
            hidden = true
        }

    }

    fun setPreviewVisibility(show: Boolean) {

        // If the requested state already equals previewVisible, neither branch runs and the call
        // has no effect.
        if (!show && previewVisible) {
            val animHide =
                AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
            animHide.interpolator = DecelerateInterpolator()
            animHide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    preview_fl.visibility = View.GONE
                    previewVisible = show
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            // Cancels a slide that is still running so the new animation starts from a clean
            // state.
            preview_fl.clearAnimation()
            preview_fl.startAnimation(animHide)
        } else if (show && !previewVisible) {
            val animShow =
                AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
            animShow.interpolator = DecelerateInterpolator()
            animShow.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    previewVisible = show

                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            preview_fl.clearAnimation()
            // The panel must be visible before the slide-in starts, or nothing is drawn, and the
            // previews are refreshed first so the panel shows current content.
            preview_fl.visibility = View.VISIBLE
            refreshRecyclerView()

            preview_fl.startAnimation(animShow)
        }
    }

    private fun init(context: Context) {
        // The synthetic view references below (add_img, preview_rv and so on) resolve only after
        // this inflate.
        LayoutInflater.from(context).inflate(R.layout.write_board_preview_layout, this)
        add_img.setOnClickListener(this)
        next_iv.setOnClickListener(this)
        previous_iv.setOnClickListener(this)
        pages_number_tv.setOnClickListener(this)
        // A screen-sized white bitmap seeds previewBitmapList with one blank page.
        val bitmap = Bitmap.createBitmap(
            SystemUtil.getRecentScreenWidth(),
            SystemUtil.getRecentScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.parseColor("#FFFFFF"))
        ArrayList<Bitmap>().add(bitmap)
        previewBitmapList = ArrayList()
        previewBitmapList!!.add(bitmap)
        // Vertical scrolling is disabled, so the list never scrolls vertically by itself.
        preview_rv.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        defaultBackground = Bitmap.createBitmap(
            SystemUtil.getRecentScreenWidth(),
            SystemUtil.getRecentScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        defaultBackground!!.eraseColor(Color.parseColor("#FFFFFF"))
    }

    fun setIWriteBoards(iWriteBoards: IDrawBoardsController) {
        this.iWriteBoards = iWriteBoards
        // Each call builds a new adapter and adds another ItemTouchHelper and SpaceItemDecoration
        // to preview_rv.
        preViewAdapter = PreViewAdapter(preview_rv, iWriteBoards, this, boardVOs)
        val itemTouchHelper = ItemTouchHelper(SimpleItemTouchHelper(preViewAdapter!!))
        itemTouchHelper.attachToRecyclerView(preview_rv)
        preview_rv.addItemDecoration(SpaceItemDecoration(7)) //设置item间距
        preview_rv.adapter = preViewAdapter
    }

    private fun refreshRecyclerView() {
        preViewAdapter?.refreshRecyclerView()
    }

    override fun onClick(v: View) {
        // Any button press first restores the hidden tool view.
        changeAlpha(true)
        when (v.id) {
            R.id.add_img -> {
                // With 5 or more boards the add button shows a warning instead of adding.
                if (boardVOs.size < 5) {
                    addWriteBoard()
                } else {
                    if (job == null) {
                        Toast.makeText(context, R.string.board_waring_more_than_upper_limit, Toast.LENGTH_SHORT).show()
                        // The coroutine runs on the main thread and clears job after 2000 ms,
                        // which allows the next warning.
                        job = GlobalScope.launch(Dispatchers.Main) {
                            delay(2000)
                            job = null
                        }
                    }
                }
            }
            R.id.next_iv -> {
                nextWriteBoard()
            }
            R.id.previous_iv -> {
                previousWriteBoard()
            }
            R.id.pages_number_tv -> {
                setPreviewVisibility(!previewVisible)
            }
        }
    }

    override fun nextWriteBoard() {
        // With 3 boards, position 2 returns here, so the index never passes the last board.
        if (currentPosition >= boardVOs.size - 1) return
        currentPosition += 1
        preViewAdapter?.setCurrentPosition(currentPosition)
        // The controller moves its own board, so its index and currentPosition must step together.
        iWriteBoards!!.nextBoard()
        preViewAdapter?.selectViewHolder(currentPosition)
        updatePagination()
    }

    override fun previousWriteBoard() {
        if (currentPosition <= 0) return
        currentPosition -= 1
        preViewAdapter?.setCurrentPosition(currentPosition)
        iWriteBoards!!.previousBoard()
        preViewAdapter?.selectViewHolder(currentPosition)
        updatePagination()
    }

    override fun addWriteBoard() {
        // A second cap, independent of the button check in onClick, for calls made through the
        // interface.
        if (boardVOs.size >= maxBoardNum) return
        iWriteBoards!!.addBoard()
        // Read after addBoard, so the index points at the last entry of the list as it stands
        // after that call.
        currentPosition = boardVOs.size - 1
        preViewAdapter!!.addItem(currentPosition)
        updatePagination()
    }

    fun updatePagination() {
        val paginationText = pages_number_tv
        // Position 0 of 3 boards shows "1 / 3", a disabled left arrow and a normal right arrow;
        // with a single board both arrows show as disabled.
        paginationText?.text = "${currentPosition + 1} / ${boardVOs.size}"
        if (currentPosition == 0) {
            previous_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    this.resources,
                    R.drawable.ic_answer_palette_left_disabled,
                    context.theme
                )
            )
        } else {
            previous_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    this.resources,
                    R.drawable.ic_answer_palette_left_normal,
                    context.theme
                )
            )
        }
        if (currentPosition + 1 == boardVOs.size) {
            next_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    this.resources,
                    R.drawable.ic_answer_palette_right_disabled,
                    context.theme
                )
            )
        } else {
            next_iv.setImageDrawable(
                VectorDrawableCompat.create(
                    this.resources,
                    R.drawable.ic_answer_palette_right_normal,
                    context.theme
                )
            )
        }
    }

    /**
     * Only forwards to the controller; currentPosition and the counter are not updated here.
     */
    override fun selectWriteBoard(position: Int) {
        iWriteBoards!!.selectBoard(position)
    }

    private fun addWritrBoard() {
        // Inserts at the index equal to the number of child views currently attached to
        // preview_rv.
        preViewAdapter!!.addItem(preview_rv.childCount)
    }

    override fun updatePageNumberState() {
        updatePagination()
    }
}
