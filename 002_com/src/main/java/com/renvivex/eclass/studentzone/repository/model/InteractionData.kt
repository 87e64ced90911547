/*
 * Nests interaction records three levels deep. The root list holds items keyed by parent code.
 * Each item lists detail events, and each detail carries peer assessments, per-option answer
 * results and image URLs.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.io.Serializable

class InteractionData {
    var interactions: List<InteractionsItem> = ArrayList()

    class InteractionsItem {
        var parentCode: String = ""
        var parentName: String? = null
        var createTime: Long = 0
        var participate: Boolean = false
        var interactions: List<InteractionsDetail> = ArrayList()

        class InteractionsDetail {
            var taskId: String? = null //拍照答题传参
            var eventName:String? = null //事件名称
            var createTime: Long = 0 //事件操作的时间
            var parentName:String = ""
            var lastInGroup = false
            var allClass = false
            var eventCode: String = ""
            var url: String = ""
            var subjectCode: String = ""
            var subjectName: String? = null
            var students: List<String> = ArrayList()
            var assessDetails: List<AssessDetail> = ArrayList()
            var details: List<ActionDetail> = ArrayList()
            var imageUrls: List<String> = ArrayList()
            var urlName: String? = null

            class AssessDetail(
                var score: Int = 0,
                var fromUrl: String = "",
                var fromStudentId: String = "",
                var fromStudentName: String = ""
            ) : Serializable {

                /**
                 * Returns true only when a sender name is present and the score is non-negative;
                 * for example, score 0 with a name passes, and score -1 fails.
                 */
                fun valid(): Boolean {
                    return !(fromStudentName.isEmpty() || score < 0)
                }
            }

            // Per-event answer breakdown: result groups students by the option they chose, beside
            // correctOption and the list of absent students.
            class ActionDetail {
                var result: List<Result> = ArrayList()
                var correctOption: String?= null
                var absentStudents: List<String> = ArrayList()
                var absentRate: Int = 0 // 缺席率

                /**
                 * studentRate is an integer defaulting to zero, stored next to the students who
                 * picked this option.
                 */
                class Result {
                    var students: List<String> = ArrayList()
                    var option: String? = null
                    var studentRate: Int = 0
                }
            }
        }
    }
}
