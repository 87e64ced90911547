/*
 * Serializable value pairing a uid with a type name; being a data class, it compares equal when
 * both fields match.
 */
package com.renvivex.eclass.studentzone.repository.model

import java.io.Serializable

data class WrongAnswerReason(val uid: Int, val typeName: String): Serializable
