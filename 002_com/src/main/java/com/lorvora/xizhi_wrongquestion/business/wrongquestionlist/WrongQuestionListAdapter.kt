/*
 * Binds each FinishQuestionData to a WrongQuestionListItemView and keeps one shared set of checked
 * question ids. Item check callbacks, checkAll and incoming data all update that set. Item checks
 * and checkAll pass the live set to the listener, but addData and setData do not.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestionlist

import android.view.ViewGroup

import com.lantara.xizhi_ui_lib.recyclerview.BaseAdapter
import com.lantara.xizhi_ui_lib.recyclerview.BaseViewHolder
import com.lorvora.xizhi_wrongquestion.common.dto.FinishQuestionData

class WrongQuestionListAdapter : BaseAdapter<FinishQuestionData>() {

    private var mIsCheckMode: Boolean = false
    /**
     * Handed out by reference through getCheckIds and the listener, so holders see later changes.
     */
    private val mCheckedQuestionIds = HashSet<String>()
    var mCheckAllMode: Boolean = false
    private var mOnCheckChangedListener: OnCheckChangedListener? = null

    override fun onCreateContentViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        val context = viewGroup.context
        val view = WrongQuestionListItemView(context)
        view.setOnCheckChangeListener(object : WrongQuestionListItemView.OnCheckChangedListener {
            override fun onChecked(isChecked: Boolean, data: FinishQuestionData) {
                if (isChecked) {
                    mCheckedQuestionIds.add(data.id)
                } else {
                    mCheckedQuestionIds.remove(data.id)
                    // Unchecking any single item ends check-all mode, so pages loaded later are no
                    // longer auto-checked.
                    mCheckAllMode = false
                }
                mOnCheckChangedListener?.onCheckChanged(mCheckedQuestionIds)
            }
        })
        return BaseViewHolder(view)
    }

    override fun onBindContentViewHolder(baseViewHolder: BaseViewHolder, i: Int) {
        val data = getData()[i]
        (baseViewHolder.itemView as WrongQuestionListItemView).setData(
            data,
            mIsCheckMode,
            mCheckedQuestionIds.contains(data.id)
        )
    }

    fun setOnCheckChangedListener(onCheckChangedListener: OnCheckChangedListener) {
        mOnCheckChangedListener = onCheckChangedListener
    }

    fun changeCheckMode(isCheckMode: Boolean) {
        mIsCheckMode = isCheckMode
        // Either direction drops every check, but mCheckAllMode is left as it was.
        mCheckedQuestionIds.clear()
        notifyDataSetChanged()
    }

    fun checkAll(isChecked: Boolean) {
        setCheckAllMode(isChecked)
        mCheckedQuestionIds.clear()
        if (isChecked) {
            // Uses mAllIds, not the loaded rows, so with 10 of 30 ids loaded the set holds 30 ids;
            // setAllIds must have been called first.
            mCheckedQuestionIds.addAll(mAllIds)
        }
        mOnCheckChangedListener?.onCheckChanged(mCheckedQuestionIds)
        notifyDataSetChanged()
    }

    interface OnCheckChangedListener {
        fun onCheckChanged(checkedQuestionIds: MutableSet<String>)
    }

    fun setCheckAllMode(checkAllMode: Boolean) {
        mCheckAllMode = checkAllMode
    }

    fun getCheckIds(): HashSet<String> {
        return mCheckedQuestionIds
    }

    /**
     * Stored by reference, so later changes to the caller's list show here.
     */
    private var mAllIds: List<String> = ArrayList()

    fun setAllIds(ids: List<String>) {
        mAllIds = ids
    }

    fun getAllIds(): List<String> {
        return mAllIds
    }

    // In check-all mode, newly loaded items are checked as well
    private fun addCheckedIdsForCheckAllMode(list: List<FinishQuestionData>?) {
        if (list == null) {
            return
        }
        if (mCheckAllMode) {
            for (data in list) {
                mCheckedQuestionIds.add(data.id)
            }
        }
    }

    override fun addData(list: List<FinishQuestionData>?) {
        // Ids are added before super, so rows bound during the update already show as checked.
        addCheckedIdsForCheckAllMode(list)
        super.addData(list)
    }

    override fun setData(list: List<FinishQuestionData>?) {
        addCheckedIdsForCheckAllMode(list)
        super.setData(list)
    }


}
