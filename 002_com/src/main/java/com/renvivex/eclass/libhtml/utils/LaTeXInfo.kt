/*
 * Holds a TeXFormula together with two integer offsets and a group string, all read-only.
 */
package com.renvivex.eclass.libhtml.utils

import org.scilab.forge.jlatexmath.core.TeXFormula

class LaTeXInfo(
    val teXFormula: TeXFormula,
    val offsetX: Int,
    val offsetY: Int,
    val group: String
)
