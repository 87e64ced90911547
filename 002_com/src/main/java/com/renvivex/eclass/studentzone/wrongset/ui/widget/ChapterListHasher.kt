/*
 * Keys a chapter list by its hashCode so repeated lists are dropped.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO

internal val ChapterListHasher = { chapters: List<QuestionsVO.Chapter> -> chapters.hashCode() }
