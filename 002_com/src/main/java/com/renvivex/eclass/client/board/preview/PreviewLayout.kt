/*
 * Drives a bottom preview strip of write-board pages inside a FrameLayout, with previous and next
 * arrows, an add-page button and a page counter. Clicks go through onClick, which first reveals
 * the tool view and then calls the page methods. Those methods move the WriteBoardsManager
 * position, call the IWriteBoards, and then select the adapter item and redraw the counter.
 * writeBoardsManager must be assigned before setIWriteBoards is called, and both must be set
 * before any button is pressed. previewVisible and toolViewHidden track whether the strip and the
 * tool view are showing, so repeated show or hide requests do nothing.
 */
package com.renvivex.eclass.client.board.preview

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

import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.board.drawboard.IWriteBoards
import com.renvivex.eclass.client.display.DrawBoardDisplay
import com.renvivex.eclass.client.utils.SystemUtil
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.studentzone.exercise.ui.board.SimpleItemTouchHelper
import com.renvivex.eclass.client.view.board.fadeIn
import com.renvivex.eclass.studentzone.exercise.ui.board.preview.SpaceItemDecoration
import com.renvivex.eclass.client.view.board.fadeOut
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager
import com.renvivex.eclass.client.view.board.preview.PreViewAdapter

import kotlinx.android.synthetic.main.write_board_preview_layout_client.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PreviewLayout : FrameLayout, View.OnClickListener, IPreviewLayout {
    private var adapter: PreViewAdapter? = null
    private var writeBoards: IWriteBoards? = null
    /**
     * Holds the screen-sized white pages handed to the adapter; initView seeds it with exactly one
     * page.
     */
    private var bitmaps: MutableList<Bitmap>? = null
    var writeBoardsManager: WriteBoardsManager? = null
    private var blankBitmap: Bitmap? = null
    /**
     * Changes only when a slide animation ends, so it still holds the old value while the strip is
     * moving.
     */
    var previewVisible = false
    var mDrawBoardToolListener: DrawBoardDisplay.DrawBoardToolListener? = null;

    /**
     * Non-null for two seconds after the page-limit toast, which suppresses repeat toasts in that
     * window.
     */
    private var pendingJob: Job? = null
    private var toolViewHidden = false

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

    fun hidePreview() {
        animatePreview(true)
        setToolViewVisible(false)
    }

    fun showToolView() {
        setToolViewVisible(true)
    }

    /**
     * The toolViewHidden guard means fadeIn or fadeOut runs only on a real change, and the tool
     * listener is notified only when the view comes back.
     */
    private fun setToolViewVisible(visible: Boolean) {
        if (visible && toolViewHidden) {
            fadeIn()
            toolViewHidden = false
            mDrawBoardToolListener?.onToolAction()
        } else if (!visible && !toolViewHidden) {
            fadeOut()
            toolViewHidden = true
        }
    }

    /**
     * The flag is inverted: true slides the strip out only if it is showing, and false slides it
     * in only if it is hidden.
     */
    private fun animatePreview(isVisible: Boolean) {
        if (isVisible) {
            if (previewVisible) {
                // 播放掉下去的动画
                val animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
                animation.interpolator = DecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(anim: Animation) {
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    // The strip is set to GONE only after the slide-out finishes, so the animation
                    // stays visible while it plays.
                    override fun onAnimationEnd(anim: Animation) {
                        // 动画完成后可以隐藏底部的预览框
                        preview_fl!!.visibility = View.GONE
                        previewVisible = !isVisible
                    }
                })
                // Clearing any running animation first stops an earlier slide from ending on top
                // of this one.
                preview_fl!!.clearAnimation()
                preview_fl!!.startAnimation(animation)
            }
        } else {
            if (!previewVisible) {
                // 播放升起来的动画
                val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
                animation.interpolator = DecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(anim: Animation) {
                        previewVisible = !isVisible
                    }
                })
                preview_fl!!.clearAnimation()
                // The strip must be visible before the slide-in starts, and its thumbnails are
                // refreshed so it opens with current content.
                preview_fl!!.visibility = View.VISIBLE
                notifyAdapter()
                preview_fl!!.startAnimation(animation)
            }
        }
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.write_board_preview_layout_client, this)
        add_img!!.setOnClickListener(this)
        next_iv!!.setOnClickListener(this)
        previous_iv!!.setOnClickListener(this)
        pages_number_tv!!.setOnClickListener(this)
        // Both bitmaps are screen-sized ARGB_8888 and filled with white, so a new page starts
        // blank.
        val bitmap: Bitmap = Bitmap.createBitmap(
            SystemUtil.getScreenWidth(),
            SystemUtil.getScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        bitmap.eraseColor(Color.parseColor("#FFFFFF"))
        val mutableList = mutableListOf<Bitmap>()
        mutableList.add(bitmap)
        bitmaps = mutableListOf()
        bitmaps!!.add(bitmap)
        // Turning off vertical scrolling leaves the item touch helper as the only way to move
        // items in the list.
        preview_rv!!.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        blankBitmap = Bitmap.createBitmap(
            SystemUtil.getScreenWidth(),
            SystemUtil.getScreenHeight(),
            Bitmap.Config.ARGB_8888
        )
        blankBitmap!!.eraseColor(Color.parseColor("#FFFFFF"))
    }

    /**
     * The adapter is built only if writeBoardsManager is already set; otherwise adapter stays null
     * and callback!! throws.
     */
    fun setIWriteBoards(iWriteBoards: IWriteBoards) {
        writeBoards = iWriteBoards
        adapter = bitmaps?.let {
            writeBoardsManager?.let { manager ->
                PreViewAdapter(
                    it,
                    preview_rv,
                    iWriteBoards,
                    this,
                    manager
                )
            }
        }
        val callback = adapter?.let { SimpleItemTouchHelper(it) }
        val itemTouchHelper = ItemTouchHelper(callback!!)
        itemTouchHelper.attachToRecyclerView(preview_rv)
        // The decoration is added on each call, so calling this more than once stacks the spacing.
        preview_rv!!.addItemDecoration(SpaceItemDecoration(7))
        preview_rv!!.adapter = adapter
    }

    private fun notifyAdapter() {
        adapter?.refreshPreviews()
    }

    override fun onClick(view: View) {
        // Any of the buttons first brings the tool view back.
        setToolViewVisible(true)
        when (view.id) {
            R.id.next_iv -> {
                release()
            }

            R.id.previous_iv -> {
                refresh()
            }

            R.id.add_img -> {
                // New pages are allowed while there are fewer than five, e.g. 4 becomes 5. At 5,
                // the first tap shows a toast and taps within the next two seconds do nothing.
                if (writeBoardsManager!!.getShapeVOCount() < 5) {
                    addPage()
                } else if (pendingJob == null) {
                    ToastUtils.showToast(context, R.string.board_waring_more_than_upper_limit)
                    // The job runs on the main thread so that clearing pendingJob happens on the
                    // same thread that reads it in onClick.
                    pendingJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(2000)
                        pendingJob = null
                    }
                }
            }

            R.id.pages_number_tv -> {
                // Passing the current flag makes the counter a toggle: a visible strip slides out
                // and a hidden one slides in.
                animatePreview(previewVisible)
            }

            else -> {
            }
        }
    }

    /**
     * Advances the manager one page, calls undo on the boards, then moves the adapter selection to
     * match.
     */
    override fun release() {
        writeBoardsManager!!.next()
        writeBoards!!.undo()
        adapter?.selectItem(writeBoardsManager!!.currentPosition)
        updatePageIndicator()
    }

    /**
     * Steps the manager back one page, calls redo on the boards, then moves the adapter selection
     * to match.
     */
    override fun refresh() {
        writeBoardsManager!!.previous()
        writeBoards!!.redo()
        adapter?.selectItem(writeBoardsManager!!.currentPosition)
        updatePageIndicator()
    }

    fun addPage() {
        writeBoardsManager!!.addPage()
        writeBoards!!.clear()
        // With three items the new item is inserted at index 2, the last existing slot.
        adapter!!.insertItem(adapter!!.itemCount - 1)
        updatePageIndicator()
    }

    fun updatePageIndicator() {
        writeBoardsManager?.let {
            // The counter is one-based: position 0 of 3 pages shows "1 / 3".
            pages_number_tv?.text = "${(it.currentPosition + 1)} / ${it.getShapeVOCount()}"
            // The left arrow looks disabled on the first page. With one page, both arrows look
            // disabled, because position 0 plus one equals the count.
            if (it.currentPosition == 0) {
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
            if (it.currentPosition + 1 == it.getShapeVOCount()) {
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

    /**
     * Only syncs the counter and arrow icons with the manager's current state.
     */
    override fun prepare() {
        updatePageIndicator()
    }
}
