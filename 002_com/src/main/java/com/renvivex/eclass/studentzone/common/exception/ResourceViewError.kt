/*
 * Plain Exception subclass whose only content is the given message.
 */
package com.renvivex.eclass.studentzone.common.exception

class ResourceViewError(msg: String) : Exception(msg)
