/*
 * Plain data holder for one notification: text, flags, timestamps and integer codes whose meanings
 * the companion constants name. Every constructor property has a non-null default, so an instance
 * can be built with no arguments.
 */
package com.renvivex.eclass.studentzone.repository.model

data class Notification (
        var id :String = "",
        var title :String = "",
        var content :String = "",
        var noticeType :Int = 0,
        var read :Boolean = false,
        var offset:Long =0,
        var createTime :Long = 0,
        var redirectType :Int = 0,
        var redirectId :String = "",
        var taskType:Int=0,
        var paper:Boolean=false

) {

    val param:RecommendAnswer? =null

    /**
     * Declared inner, so each instance keeps a reference to an enclosing Notification and cannot
     * be created without one.
     */
    inner class RecommendAnswer{
        var questionId :String? =null
        var commentId :String? =null
        var type :Int? =null
        var resId :String? =null
        var ext :String? =null
        var resName :String? =null
        var materialType :Int? =null
    }


    companion object {
        /**
         * Values for noticeType.
         */
        const val NOTICE_TYPE_SYSTEM = 1
        const val NOTICE_TYPE_TEACHER = 2
        const val NOTICE_TYPE_QUERY_FEEDBACK_BY_TEACHER = 11
        const val NOTICE_TYPE_QUERY_PROMOTED = 12
        const val NOTICE_TYPE_DREAM = 13


        /**
         * Values for redirectType; the default redirectType of 0 equals REDIRECT_TYPE_NONE.
         */
        const val REDIRECT_TYPE_NONE = 0
        const val REDIRECT_TYPE_ENTER_MISSION = 1
        const val REDIRECT_TYPE_REVIEW_REPORT = 2
        const val REDIRECT_TYPE_RECOMMEND_NOTICE = 3
        const val REDIRECT_TYPE_QUERY = 5
        const val REDIRECT_TYPE_DREAM = 6
    }

}
