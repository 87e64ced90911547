/*
 * Command message subtype adding only a taskId, which stays null until assigned.
 */
package com.renvivex.eclass.client.model.message.interact

import com.renvivex.eclass.client.model.message.CommandMessage

class UploadPicMessage : CommandMessage() {
    var taskId: String? = null
}
