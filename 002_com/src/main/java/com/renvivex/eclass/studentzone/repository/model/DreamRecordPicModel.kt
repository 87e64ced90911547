/*
 * Wraps a single picture URL, which defaults to an empty string rather than null.
 */
package com.renvivex.eclass.studentzone.repository.model

data class DreamRecordPicModel(var pictureUrl: String = "")
