/*
 * Holds a question's hint text, thinking text and video list, all defaulting to empty.
 */
package com.renvivex.eclass.studentzone.exercise.vo.questions

class AssistantQuestionVO(
    val hints: String = "",
    val think: String = "",
    val videos: List<VideoContent> = emptyList()
) {

    /**
     * Describes one video by name, time and URL, each empty when not given.
     */
    class VideoContent(val videoName: String = "",
                       val videoTime: String = "",
                       val videoUrl: String = ""
    )
}
