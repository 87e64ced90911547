package com.renvivex.eclass.studentzone.repository.model.task

/**
 * Where and how to upload a file (GET /api/resource/v1/file/upload/policy): a multipart POST to
 * uploadUrl with the form fields, then the file.
 */
class UploadPolicyModel {
    var policyList: List<Policy> = emptyList()

    class Policy {
        var uploadUrl: String? = null
        var formFields: List<FormField>? = null
    }

    class FormField {
        var key: String? = null
        var value: String? = null
    }
}
