/*
 * Hands out view models from one shared factory. The factory builds one instance of each of twelve
 * listed view model classes up front, and create returns that same instance every time its class
 * is requested, so every screen using this factory gets the same object. Classes outside the list
 * get a fresh instance from their no-argument constructor on each call. getInstance creates the
 * factory on first use and keeps it in the companion object.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory {

    private val studyTaskViewModel = StudyTaskViewModel()
    private val studyTaskDetailViewModel = StudyTaskDetailViewModel()
    private val questionViewModel = ExerciseReportDetailViewModel()
    private val recommendAnswerViewModel = RecommendAnswerViewModel()
    private val errorViewModel = ErrorReasonViewModel()
    private val questionsViewModel = QuestionsViewModel()
    private val imagePickerViewModel = ImagePickerViewModel()
    private val drawBoardViewModel = DrawBoardViewModel()
    private val zoneViewModel = ZoneViewModel()
    private val notificationViewModel = NotificationViewModel()
    private val queryQuestionViewModel = QueryQuestionViewModel()
    private val audioPlayerViewModel = AudioPlayerViewModel()

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried top to bottom, and isAssignableFrom also matches when the requested
        // class is a supertype, so the first listed class that fits wins; asking for ViewModel
        // itself returns studyTaskViewModel.
        val viewModel = when {
            modelClass.isAssignableFrom(StudyTaskViewModel::class.java) -> studyTaskViewModel
            modelClass.isAssignableFrom(StudyTaskDetailViewModel::class.java) -> studyTaskDetailViewModel
            modelClass.isAssignableFrom(ImagePickerViewModel::class.java) -> imagePickerViewModel
            modelClass.isAssignableFrom(ExerciseReportDetailViewModel::class.java) -> questionViewModel
            modelClass.isAssignableFrom(ErrorReasonViewModel::class.java) -> errorViewModel
            modelClass.isAssignableFrom(QuestionsViewModel::class.java) -> questionsViewModel
            modelClass.isAssignableFrom(ZoneViewModel::class.java) -> zoneViewModel
            modelClass.isAssignableFrom(NotificationViewModel::class.java) -> notificationViewModel
            modelClass.isAssignableFrom(RecommendAnswerViewModel::class.java) -> recommendAnswerViewModel
            modelClass.isAssignableFrom(QueryQuestionViewModel::class.java) -> queryQuestionViewModel
            modelClass.isAssignableFrom(AudioPlayerViewModel::class.java) -> audioPlayerViewModel
            modelClass.isAssignableFrom(DrawBoardViewModel::class.java) -> drawBoardViewModel
            else -> modelClass.newInstance()
        }
        return viewModel as T
    }

    companion object {

        private var factory: ViewModelFactory? = null

        fun getInstance(): ViewModelFactory {
            if (factory == null) {
                factory = ViewModelFactory()
            }
            // factory is a mutable property, so it is not smart-cast after the null check; the
            // elvis only supplies the non-null return type.
            return factory ?: throw NullPointerException()
        }

    }
}
