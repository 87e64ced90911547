/*
 * Holds a string pair for looking up a wrong question and clears it when the ViewModel is cleared.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import kotlin.Pair

class QueryQuestionViewModel : BaseViewModel() {

    /**
     * 查询错题题目的LiveData
     */
    var queryQuestionLiveData = MutableLiveData<Pair<String,String>>()

    override fun onCleared() {
        super.onCleared()
        queryQuestionLiveData.value = null
    }
}
