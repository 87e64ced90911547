/*
 * Describes one task in detail as a mutable model whose fields all have defaults, so an instance
 * can be built without arguments and filled in afterwards. Nested types cover the entries of the
 * ens and materials lists (Bean), per-kind question counts (QuestionType), resolved and unsolved
 * problem counts, paper resources and recommended answers. Gson's SerializedName maps one JSON key
 * whose spelling differs from its property.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.SerializedName

class TaskDetail {
    class RecommendItem {
        var questionOrder: Int = 0
        var studentId: String = ""
        var recordId: String = ""
        var questionId: String = ""
    }

    class RecommendAnswer {
        var taskCreateTime: Long = 0
        var publisherName: String = ""
        var praiseCount: Int = 0
        var recommendQuestions: MutableList<RecommendItem> = mutableListOf()
    }

    class Bean {
        var link: String = ""
        var type: Int = 0
        var name = ""
        var uid = ""
        var ext = ""
        var appCode: String? = null
        var resId: String? = null
        var coursewareId: String? = null
        var readTime: Int = 0
        var problemCount: ProblemCount? = null
        var order: Int = 0
    }

    class QuestionType {
        var fillblank: Int = 0
        var choice: Int = 0
        var explain: Int = 0
        var problemCount: ProblemCount? = null
    }

    class ProblemCount {
        /**
         * Both counts are nullable despite the 0 default, so a JSON null leaves them null and
         * readers must handle that case.
         */
        var resolved: Int? = 0
        var unSolved: Int? = 0
    }

    data class PaperResource(
        var link: String? = null,
        var resourceType: Int = 0,
        var resourceName: String? = null
    )

    var taskId: String? = null
    var taskName: String? = null
    var taskTime: Int = 0
    var praise: Boolean = false
    var learningTarget: String? = null
    var learningClaim: String? = null
    /**
     * Star-projected, so elements can only be read as Any? without a cast.
     */
    var knowledges: List<*>? = null
    var subjectCode: String? = null
    var paper: Boolean = false
    /**
     * A val, so the list object itself is fixed and callers change its contents rather than
     * replace it.
     */
    val paperResources: MutableList<PaperResource> = mutableListOf()
    var questionNum: Int = 0
    /**
     * Nullable, so null (no value) stays distinct from a real rate of 0.
     */
    var completeRate: Float? = null
    var learningNum: Int = 0
    var completeNum: Int = 0
    var myScore: Float? = null
    var timelimitedTask: Boolean = false
    var closeTaskTime: Long = 0
    var ens: List<Bean>? = null
    var chapterId: String? = null
    var exercisesStatus: Int = 0
    var materials: List<Bean>? = null
    var questionTime: Int = 0
    var questionType: QuestionType? = null
    var materialTime: Int = 0
    /**
     * Reads the JSON key "materialComplateNum"; renaming the property is safe, but changing this
     * string stops the count from parsing.
     */
    @SerializedName("materialComplateNum")
    var materialCompleteNum: Int = 0
    var materialNum: Int = 0
    var taskRecommendAnswersDetail: RecommendAnswer? = null
    var taskStatus: Int = 0
    var taskType: Int = 0
    var correctRate: Int = 0
    var parentId: String? = null
    /**
     * Defaults to an empty string, unlike the other nullable strings here, which default to null.
     */
    var publisher: String? = ""
    var enNum: Int = 0
    var timeout: Int = 0
    var highestCorrectRate: Float? = null
    var taskScore: Float? = null
    var highestScore: Float? = null
}
