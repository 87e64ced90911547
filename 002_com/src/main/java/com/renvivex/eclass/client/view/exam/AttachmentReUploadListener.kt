/*
 * Callback asking for the attachment with this client task id to be uploaded again.
 */
package com.renvivex.eclass.client.view.exam

interface AttachmentReUploadListener {

    /**
     * 重新上传
     *
     * @param [clientTaskId]
     */
    fun onAttachmentReUpload(clientTaskId : String)
}
