/*
 * Fetches a knowledge card by id from ExerciseRepository and exposes it as LiveData. Each
 * getKnowledgesCards call creates a new LiveData, so separate calls never share results. The
 * LiveData starts as a data-less success, then receives either the card or error("error").
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard
import io.reactivex.android.schedulers.AndroidSchedulers

class KnowledgesCardsModel : ViewModel() {
    companion object {
        private val periods = listOf("month", "semester", "all")
    }

    private val repository = ExerciseRepository()

    private val state = MutableLiveData<RepositoryData<Unit>>()

    private var timeSlots: Array<Long> = SystemUtil.getCurrentWeekRange()

    private var gson: Gson = GsonBuilder().create()

    fun getKnowledgesCards(knowledgeId: String): LiveData<RepositoryData<KnowledgesCard>> {
        val result = MutableLiveData<RepositoryData<KnowledgesCard>>()
        result.value = RepositoryData.success()
        repository.getKnowledgesCard(knowledgeId)
            .observeOn(AndroidSchedulers.mainThread())
            .toObservable().subscribeBy(
            onNext = {
                result.postValue(RepositoryData.success(it))
            },
            onError = {
                it.printStackTrace()
                result.postValue(RepositoryData.error("error"))
            }
        )

        return result
    }

}
