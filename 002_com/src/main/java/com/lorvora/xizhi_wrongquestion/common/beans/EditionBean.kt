/*
 * Immutable record of an edition's id, name, integer level and version; equality compares all four
 * fields.
 */
package com.lorvora.xizhi_wrongquestion.common.beans

data class EditionBean(val id: String, val name: String, val level: Int, val version: String)
