/*
 * Holds shared string constants: a log tag and a LaTeX delimiter.
 */
package com.lorvora.xizhiflexiblerichtextlib.utils;

public class ConstantsUtil {
    public static final String LatexExceptionTAG = "LatexException";

    /**
     * One two-character string, used for both prefix and suffix.
     */
    public static final String LATEX_PREFIX_SUFFIX_SINGLE_DOLLARS = "$$";
}
