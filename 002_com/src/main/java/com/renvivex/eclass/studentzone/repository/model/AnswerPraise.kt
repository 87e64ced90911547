/*
 * Praise record for an event, in which each PraiseParam pairs one receiver with the list of users
 * praising them.
 */
package com.renvivex.eclass.studentzone.repository.model

class AnswerPraise {
    var eventType = 3
    var eventId: String? = null
    var praiseParam: MutableList<PraiseParam> = ArrayList()

    inner class PraiseParam {
        var receiver: String? = null
        var praisers: MutableList<String> = ArrayList()
    }
}
