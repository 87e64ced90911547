/*
 * Builds filter strings from the selected, non-header entries of one group, joining either their
 * values or their names.
 */
@file:JvmName("CollectionResFilterVOKt")

package com.renvivex.eclass.studentzone.myzone.vo.zone.collection

fun List<CollectionResFilterVO>.selectedSubjects(): String = selectedItems(CollectionResFilterVO.GROUP_SUBJECT)

fun List<CollectionResFilterVO>.selectedSubjectName(): String =
    selectedFilterName(CollectionResFilterVO.GROUP_SUBJECT)

fun List<CollectionResFilterVO>.selectedTypes(): String =
    this.selectedTypeItems(CollectionResFilterVO.GROUP_TYPE)

fun List<CollectionResFilterVO>.selectedTypeName(): String =
    selectedFilterName(CollectionResFilterVO.GROUP_TYPE)

/**
 * Selected subject values "1" and "3" give "1,3"; if none are selected, the result is an empty
 * string.
 */
private fun List<CollectionResFilterVO>.selectedItems(group: Int): String =
    this.filter { it.group == group && it.value != null && it.selected }
        .joinToString(",") { it.value ?: "" }

/**
 * Joins type values with "-" and drops blank ones, so "a", " ", "b" give "a-b".
 */
private fun List<CollectionResFilterVO>.selectedTypeItems(group: Int): String =
    this.filter { it.group == group && it.value != null && it.selected }
        .filter { !it.value.isNullOrBlank() }
        .joinToString("-") { it.value ?: "" }

/**
 * Joins display names rather than values, using the same selection as selectedItems.
 */
private fun List<CollectionResFilterVO>.selectedFilterName(group: Int): String =
    this.filter { it.group == group && it.value != null && it.selected }
        .joinToString(",") { it.name }
