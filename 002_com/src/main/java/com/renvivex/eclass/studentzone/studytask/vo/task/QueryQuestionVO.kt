/*
 * Wraps a fixed reference to a mutable QueryVO list that starts empty.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

import java.util.ArrayList

class QueryQuestionVO {
    val params = ArrayList<QueryVO>()
}
