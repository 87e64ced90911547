/*
 * Default load-more footer that maps each BaseAdapter state to its visibility, a progress bar and
 * a hint text. newInstance loads the three hint strings from resources and starts the view hidden.
 * setState then picks a hint from that data. A footer built only through the constructor therefore
 * has no hints for the visible states.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.lantara.xizhi_ui_lib.R

class DefaultFooterView : BaseFooterView {

    companion object {
        fun newInstance(context:Context):DefaultFooterView{
            val footer = DefaultFooterView(context)
            val res = context.resources
            val loading = res.getString(R.string.xizhi_recyclerview_loading)
            val noMore = res.getString(R.string.xizhi_recyclerview_no_more)
            val error = res.getString(R.string.xizhi_recyclerview_error)
            footer.mUiData=UiData(loading,noMore,error)
            // Starts gone to match the initial STATE_HIDDEN.
            footer.visibility=GONE
            return footer
        }
    }

    private var mUiData:UiData?=null

    private var mState=BaseAdapter.STATE_HIDDEN

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?=null) : super(context, attrs) {
        // Takes the full width and the height of its contents.
        layoutParams=FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // attachToRoot is true, so the footer layout's views become children of this view, and
        // findViewById in setState can find them.
        LayoutInflater.from(context).inflate(R.layout.xizhi_recyclerview_layout_refreshrecyclerview_footer, this, true)
    }

    override fun setState(state: Int) {
        mState=state
        // A value outside the four constants only updates mState and leaves the view as it was.
        when(mState){
            BaseAdapter.STATE_HIDDEN->{
                visibility=GONE
            }
            BaseAdapter.STATE_LOADING->{
                visibility=VISIBLE
                findViewById<ProgressBar>(R.id.footer_progressbar).visibility= VISIBLE
                findViewById<TextView>(R.id.footer_tip).text=mUiData!!.mLoadingHint
            }
            BaseAdapter.STATE_NO_MORE->{
                visibility=VISIBLE
                findViewById<ProgressBar>(R.id.footer_progressbar).visibility= GONE
                findViewById<TextView>(R.id.footer_tip).text=mUiData!!.mNoMoreHint
            }
            BaseAdapter.STATE_ERROR->{
                visibility=VISIBLE
                findViewById<ProgressBar>(R.id.footer_progressbar).visibility= GONE
                findViewById<TextView>(R.id.footer_tip).text=mUiData!!.mErrorHint
            }
        }
    }

    override fun getState(): Int {
        return mState
    }

    class UiData(internal var mLoadingHint: String, internal var mNoMoreHint: String, internal var mErrorHint: String)
}
