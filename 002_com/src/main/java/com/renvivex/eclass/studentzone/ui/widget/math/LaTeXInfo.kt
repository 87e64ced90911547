/*
 * Holds a TeXFormula with its start and end positions and a group string.
 */
package com.renvivex.eclass.studentzone.ui.widget.math

import org.scilab.forge.jlatexmath.core.TeXFormula

class LaTeXInfo(var teXFormula: TeXFormula, var start: Int, var end: Int, var group: String)
