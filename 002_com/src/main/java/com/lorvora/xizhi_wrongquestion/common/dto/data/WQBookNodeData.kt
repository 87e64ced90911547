package com.lorvora.xizhi_wrongquestion.common.dto.data

/**
 * One node (book, chapter or section) of the teaching-material tree in the wrong-question book
 * list, with the ids of the nodes above it and how its row is drawn.
 */
class WQBookNodeData {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var bookId: String? = null
    var chapterId: String? = null
    var sectionId: String? = null
    var topLineVisibility: Int = 0
    var iconResId: Int = 0
    var iconDrawableResId: Int = 0
    var nameColResId: Int = 0
    var totalNumColResId: Int = 0
    var isSelected: Boolean = false
}
