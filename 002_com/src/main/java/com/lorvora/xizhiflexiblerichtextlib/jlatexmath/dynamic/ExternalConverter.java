/*
 * Contract with one method that maps a given partial LaTeX string to a LaTeX string.
 */
package com.lorvora.xizhiflexiblerichtextlib.jlatexmath.dynamic;

public interface ExternalConverter {

    public String getLaTeXString(String partialLatex);
}
