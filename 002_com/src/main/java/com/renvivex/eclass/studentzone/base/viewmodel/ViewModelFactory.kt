/*
 * Builds ViewModels through their no-argument constructors as a single shared factory. Instances
 * are cached only for classes whose names contain one of the listed names, so every caller gets
 * the same object for those. Any other class gets a new instance on each call.
 */
package com.renvivex.eclass.studentzone.base.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import java.util.HashMap

class ViewModelFactory : ViewModelProvider.Factory {
    private val viewModelCache: HashMap<Class<out ViewModel>, ViewModel> = HashMap()
    /**
     * Matching is by substring of the full class name, so "ZoneViewModel" also matches a class
     * named "StudentZoneViewModel".
     */
    private val viewModelNames = listOf(
        "StudyTaskViewModel",
        "StudyTaskDetailViewModel",
        "ExerciseReportDetailViewModel",
        "RecommendAnswerViewModel",
        "ErrorReasonViewModel",
        "QuestionsViewModel",
        "ImagePickerViewModel",
        "ZoneViewModel",
        "NotificationViewModel",
        "QueryQuestionViewModel",
        "CollectionViewModel",
        "ExerciseQuestionViewModel"
    )

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val model = viewModelCache[modelClass]
        if (model != null) {
            // The entry was stored under this same class, so the cast matches the requested type.
            return model as T
        }
        // The class needs a public no-argument constructor, or newInstance throws.
        val newModel = modelClass.newInstance()
        if (shouldCache(modelClass)) {
            viewModelCache[modelClass] = newModel
        }
        return newModel
    }

    companion object {
        private var INSTANCE: ViewModelFactory? = null

        /**
         * The instance is created on the first call and then reused, so the cache is shared by
         * every caller in the process.
         */
        fun getInstance(): ViewModelFactory {
            if (INSTANCE == null) {
                INSTANCE = ViewModelFactory()
            }
            return INSTANCE!!
        }
    }

    /**
     * 判断需要缓存的ViewModel对象
     */
    private fun <T : ViewModel?> shouldCache(modelClass: Class<T>): Boolean {
        return viewModelNames.any {
            modelClass.name.contains(it)
        }
    }

}
