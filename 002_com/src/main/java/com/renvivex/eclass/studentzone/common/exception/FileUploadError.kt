/*
 * Exception subclass that only carries a caller-supplied message string.
 */
package com.renvivex.eclass.studentzone.common.exception

class FileUploadError(msg: String) : Exception(msg)
