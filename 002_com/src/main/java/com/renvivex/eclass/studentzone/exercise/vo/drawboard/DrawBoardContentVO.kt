/*
 * Serializable pairing of one board's background path with its drawn ShapeVO content.
 */
package com.renvivex.eclass.studentzone.exercise.vo.drawboard

import com.renvivex.libpostil.shape.ShapeVO

import java.io.Serializable

data class DrawBoardContentVO(var backgroundPath: String,
                              var shapeVO: ShapeVO) : Serializable
