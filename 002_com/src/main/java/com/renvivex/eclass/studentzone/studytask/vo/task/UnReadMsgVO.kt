/*
 * Holds one unread message and maps its raw type to a resource kind. Types 0 and 1 become
 * TYPE_EXAM, 2 becomes TYPE_MATERIAL and anything else becomes 0. isQuestion, isMaterial and
 * isValid all derive from that one type field.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

class UnReadMsgVO {
    var type: Int = 0
    var uid: String = ""
    var resId: String = ""
    var teacherName: String = ""
    var taskName: String = ""
    var materialName: String = ""
    var targetId: String = ""
    var questionIndex: Int = 0

    /**
     * 资源类型
     * 1智能做题 2学习资料
     */
    fun getResType(): Int {
        return when (type) {
            2 -> 2
            // Type 0 also makes isRecommend true, so a recommended message still counts as a
            // question and is never a material.
            1, 0 -> 1
            else -> 0
        }
    }

    fun isQuestion(): Boolean {
        return getResType() == TYPE_EXAM
    }

    fun isMaterial(): Boolean {
        return getResType() == TYPE_MATERIAL
    }

    fun isValid(): Boolean {
        return type in 0..2
    }

    fun isRecommend(): Boolean {
        return type == 0
    }

    companion object {
        const val TYPE_EXAM = 1
        const val TYPE_MATERIAL = 2
    }
}
