/*
 * Callback reporting that a question's attachment, identified by client task id, was deleted.
 */
package com.renvivex.eclass.client.view.exam

interface AttachmentDelListener {

    fun onAttachmentDeleted(clientTaskId : String, questionOrder : Int)

}
