package com.renvivex.eclass.studentzone.repository.model

/**
 * The questions asked on a task's target (POST /api/course/v1/comment/query): each comment of a
 * student, with the teacher's replies as its children.
 */
class QueryModel {
    var targetId: String? = null
    var comments: List<Comment>? = null

    class Comment {
        var uid: String = ""
        var content: String? = null
        var status: Int = 0
        var praiseCount: Int = 0
        var createTime: Long = 0
        var updateTime: Long = 0
        var user: User? = null
        var children: List<Comment>? = null
    }

    class User {
        var userId: String? = null
        var realName: String? = null
        var photoUrl: String? = null
    }
}
