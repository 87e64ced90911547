package com.renvivex.eclass.client.view.board

import java.io.Serializable

/**
 * One page of the drawing board: its background image, the task it answers, and whether saving
 * writes a new image (replace) rather than the background's own file.
 */
class BoardBackgroundVO(
    val backgroundPath: String,
    val taskId: String,
    val replace: Boolean = false
) : Serializable
