/*
 * Supplies the wrong-question module's router entry points: a new WrongQuestionsFragment for
 * embedding, and chapter-level navigation that forwards the book, chapter id and chapter name to
 * ChapterWrongQuestionActivity.
 */
package com.renvivex.eclass.studentzone.wrongset.router

import android.content.Context
import android.support.v4.app.Fragment

import com.renvivex.eclass.studentzone.router.BaseRouter
import com.renvivex.eclass.studentzone.router.IWrongSet
import com.renvivex.eclass.studentzone.wrongset.ui.activity.ChapterWrongQuestionActivity
import com.renvivex.eclass.studentzone.wrongset.ui.fragment.WrongQuestionsFragment

class WrongSetRouter : BaseRouter(), IWrongSet {
    /**
     * Builds a new fragment on every call, so each caller holds its own instance.
     */
    override fun getFragment(): Fragment {
        return WrongQuestionsFragment()
    }

    override fun openWrongSet(context: Context, bookId: String, chapterId: String, chapterName: String) {
        ChapterWrongQuestionActivity.launch(context, bookId, chapterId, chapterName)
    }
}
