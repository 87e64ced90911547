package com.renvivex.eclass.studentzone.repository.model.task

/**
 * The assistant's analysis of a question (GET /api/resource/v1/questions/{uid}/analysis): hints,
 * the way of thinking and explaining videos.
 */
class QuestionAnalyseDetail {
    var hints: List<Hint> = emptyList()
    var think: String = ""
    var videos: List<Video> = emptyList()

    class Hint {
        var title: String = ""
        var content: String = ""
    }

    class Video {
        var videoName: String = ""
        var videoTime: String = ""
        var videoUrl: String = ""
    }
}
