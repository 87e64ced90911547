/*
 * Gson model of one page of tasks. It holds the paging counters, the page's task list and the sort
 * order applied. The JSON key content is mapped onto taskList, and every other field uses its own
 * name. Counters default to 0 and flags to false, and those values stay when a key is missing from
 * the response.
 */
package com.renvivex.eclass.studentzone.repository.model

import com.google.gson.annotations.SerializedName

class TaskWrapData {
    /**
     * size : 5
     * content : [{"taskId":1,"taskName":"课后作业","groupId":2,"groupPlanId":4,"taskDifficulty":1,"taskDetailId":3,"taskType":1,"completeNum":0,"avgReadNum":1,"readNum":1,"studentNum":1,"avgStudyTime":2345,"avgCorrectnessRate":24,"publisher":"42009","publishTime":null,"subjectCode":"","subjectName":"语文","bookId":"ID1","bookName":"一年级","taskClaim":"要安静完成","createTime":1613978836000,"updateTime":1613978836000,"parentId":"","exercisesStatus":1,"finishExercisesNum":3,"exercisesNum":2},{"taskId":3,"taskName":"课后小结","groupId":3,"groupPlanId":3,"taskDifficulty":1,"taskDetailId":3,"taskType":1,"completeNum":0,"avgReadNum":1,"readNum":1,"studentNum":1,"avgStudyTime":1333,"avgCorrectnessRate":32,"publisher":"4022343","publishTime":55553534344,"subjectCode":"","subjectName":"语文","bookId":"ID2","bookName":"二年级","taskClaim":"要安静完成","createTime":1613978836000,"updateTime":1613978836000,"parentId":"","exercisesStatus":0,"finishExercisesNum":1,"exercisesNum":1},{"taskId":3,"taskName":"课后小结","groupId":3,"groupPlanId":3,"taskDifficulty":1,"taskDetailId":3,"taskType":1,"completeNum":0,"avgReadNum":1,"readNum":1,"studentNum":1,"avgStudyTime":1333,"avgCorrectnessRate":32,"publisher":"4022343","publishTime":55553534344,"subjectCode":"","subjectName":"语文","bookId":"ID2","bookName":"二年级","taskClaim":"要安静完成","createTime":1613978836000,"updateTime":1613978836000,"parentId":"","exercisesStatus":0,"finishExercisesNum":1,"exercisesNum":1},{"taskId":3,"taskName":"课后小结","groupId":3,"groupPlanId":3,"taskDifficulty":1,"taskDetailId":3,"taskType":1,"completeNum":0,"avgReadNum":1,"readNum":1,"studentNum":1,"avgStudyTime":1333,"avgCorrectnessRate":32,"publisher":"4022343","publishTime":55553534344,"subjectCode":"","subjectName":"语文","bookId":"ID2","bookName":"二年级","taskClaim":"要安静完成","createTime":1613978836000,"updateTime":1613978836000,"parentId":"","exercisesStatus":0,"finishExercisesNum":1,"exercisesNum":1},{"taskId":3,"taskName":"课后小结","groupId":3,"groupPlanId":3,"taskDifficulty":1,"taskDetailId":3,"taskType":1,"completeNum":0,"avgReadNum":1,"readNum":1,"studentNum":1,"avgStudyTime":1333,"avgCorrectnessRate":32,"publisher":"4022343","publishTime":55553534344,"subjectCode":"","subjectName":"语文","bookId":"ID2","bookName":"二年级","taskClaim":"要安静完成","createTime":1613978836000,"updateTime":1613978836000,"parentId":"","exercisesStatus":0,"finishExercisesNum":1,"exercisesNum":1}]
     * totalElements : 1
     * totalPages : 5
     * last : false
     * number : 1
     * sort : [{"direction":"ASC","property":"taskId","ignoreCase":false,"nullHandling":"NATIVE","ascending":true,"descending":false}]
     * numberOfElements : 1
     * first : false
     */
    var size = 0
    /**
     * These fields carry the paging totals. In the sample, totalPages is 5 while totalElements is
     * 1, so the code never derives one from the other.
     */
    var totalElements = 0
    var totalPages = 0
    var last = false
    /**
     * The default here is -1 rather than 0, so a page number that was never filled cannot be
     * mistaken for page 0.
     */
    var number = -1
    var numberOfElements = 0
    var first = false

    /**
     * Gson reads the JSON key content into this property. The property can be renamed freely, but
     * the annotation value must stay content.
     */
    @SerializedName("content")
    var taskList: List<TaskInfo>? = null
    /**
     * This stays null when the response has no sort key, so callers must handle null as well as an
     * empty list.
     */
    var sort: List<SortBean>? = null

    /**
     * One sort rule: the property ordered, its direction, and how case and nulls are treated. In
     * the sample, ASC comes with ascending true and descending false.
     */
    class SortBean {
        /**
         * direction : ASC
         * property : taskId
         * ignoreCase : false
         * nullHandling : NATIVE
         * ascending : true
         * descending : false
         */
        var direction: String? = null
        var property: String? = null
        var ignoreCase = false
        var nullHandling: String? = null
        var ascending = false
        var descending = false
    }
}
