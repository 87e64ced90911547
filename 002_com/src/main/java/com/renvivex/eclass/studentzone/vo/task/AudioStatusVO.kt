package com.renvivex.eclass.studentzone.vo.task

/**
 * The state of one audio of a paper as AudioPlayerViewModel keeps it: its link, its play id,
 * the status (0 ready, 1 playing, 2 paused, 3 finished, -1 error), its length and position in ms.
 */
class AudioStatusVO {
    var link: String = ""
    var playId: String = ""
    var status: Int = 0
    var totalLength: Long = 0L
    var position: Long = 0L
}
