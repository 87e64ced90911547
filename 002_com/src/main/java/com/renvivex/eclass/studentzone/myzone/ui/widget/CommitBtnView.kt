/*
 * Custom submit button that inflates view_commit_btn into itself and takes its label from the
 * btnText styled attribute. A touch listener marks the title as selected while pressed, and a
 * click on the button is forwarded to the listener set through setBtnClickListener. startLoading
 * and stopLoading switch between the title and the progress spinner and disable the button while
 * loading.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R
import kotlinx.android.synthetic.main.view_commit_btn.view.*

class CommitBtnView : LinearLayout {

    // @JvmOverloads generates the constructor variants, including the context-and-attrs one used
    // when inflating from XML.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs) {
        initView(attrs)
    }

    private lateinit var containView: ViewGroup
    private var gestureDetector: GestureDetector? = null
    private var clickListener: OnClickListener? = null

    private fun initView(attrs: AttributeSet?) {
        // Inflating with this as root attaches the layout and returns this view, so the touch
        // listener below is installed on the button itself.
        containView = View.inflate(context, R.layout.view_commit_btn, this) as ViewGroup
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommitBtnView)
        val text = typedArray.getString(R.styleable.CommitBtnView_btnText)
        tv_btn_title.text = text
        // The attribute is read before recycle, because the TypedArray cannot be used afterwards.
        typedArray.recycle()
        gestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(ev: MotionEvent?) {
            }

            override fun onDown(ev: MotionEvent?): Boolean {
                return true
            }

            override fun onSingleTapUp(ev: MotionEvent?): Boolean {
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                return true
            }

            override fun onLongPress(ev: MotionEvent?) {
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return true
            }

        })
        containView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        tv_btn_title.isSelected = true
                    }
                    MotionEvent.ACTION_UP -> {
                        tv_btn_title.isSelected = false
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // still runs and the click listener fires.
                return false
            }

        })
        //todo 暂时无防抖功能
        setOnClickListener {
            // Forwards to the listener from setBtnClickListener; clicks before one is set do
            // nothing.
            clickListener?.onClick(it)
        }
        progress_view.setSpinnerSize(DensityUtils.dp2px(context, 21f))
        progress_view.visibility = View.GONE
    }

    fun setBtnClickListener(clickListener: OnClickListener) {
        this.clickListener = clickListener
    }

    fun setCommitTxt(title: String) {
        tv_btn_title.text = title
    }

    fun startLoading() {
        // A disabled view does not deliver clicks, so repeated taps are ignored until stopLoading.
        isEnabled = false
        tv_btn_title.visibility = View.GONE
        progress_view.start()
    }

    fun stopLoading() {
        progress_view.stop()
        tv_btn_title.visibility = View.VISIBLE
        isEnabled = true
    }

}
