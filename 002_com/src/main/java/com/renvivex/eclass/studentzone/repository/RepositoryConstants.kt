/*
 * Holds shared repository constants; TOKEN_ERROR gives 403 for an access token error.
 */
package com.renvivex.eclass.studentzone.repository

object RepositoryConstants {
    //AccessTokenError
    const val TOKEN_ERROR: Int = 403
}
