/*
 * Holds one shared pair of strings as LiveData and resets it to null when the ViewModel is
 * cleared.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel

class QueryQuestionViewModel : BaseViewModel() {

    val pair = MutableLiveData<Pair<String,String>>()

    override fun onCleared() {
        super.onCleared()
        pair.value = null
    }

}
