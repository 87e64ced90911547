/*
 * Models an exam submission as a task id, a list of per-question Answer entries, the total used
 * time and a commit time. Each Answer holds one question's process, answer text, audio and blank
 * answers. Its equals compares these by content and hands the blank lists to an order-sensitive
 * helper.
 */
package com.renvivex.eclass.studentzone.repository.model

class ExamAnswer {
    var taskId = ""
    var answers: List<Answer> = emptyList()
    var usedTime = 0
    var commitTime: Long = 0L

    override fun toString(): String {
        // commitTime is left out of this text.
        return "ExamAnswer(taskId='$taskId', answers=$answers, usedTime=$usedTime)"
    }


    class Answer {
        var questionOrder = 0
        var process = ""
        var answer = ""
        var usedTime = 0
        var audioAnswerProcess = ""
        var audioDuration = 0
        var mark = false

        var blankAnswers: List<String> = mutableListOf()
        override fun toString(): String {
            return "Answer(questionOrder=$questionOrder, process='$process', answer='$answer', usedTime=$usedTime, audioAnswerProcess='$audioAnswerProcess', audioDuration=$audioDuration)"
        }

        /**
         * usedTime is not compared, so two answers that differ only in time taken count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is Answer) {
                return false
            }

            return this.questionOrder == other.questionOrder
                    && this.process == other.process
                    && this.answer == other.answer
                    && this.audioAnswerProcess == other.audioAnswerProcess
                    && this.audioDuration == other.audioDuration
                    && this.mark == other.mark
                    && isSameAnswer(this.blankAnswers, other.blankAnswers)
        }

        companion object {
            private fun isSameAnswer(
                localAnswer: List<String>,
                userAnswer: List<String>
            ): Boolean {
                // The lists must match in length and then element by element in order, so
                // ["a","b"] against ["b","a"] fails at index 0.
                if (localAnswer.size != userAnswer.size) return false
                for (i in localAnswer.indices) {
                    if (localAnswer[i] != userAnswer[i]) return false
                }
                return true
            }
        }
    }

}
