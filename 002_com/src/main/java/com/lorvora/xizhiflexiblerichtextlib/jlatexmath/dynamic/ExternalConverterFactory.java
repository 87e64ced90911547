/*
 * Factory contract that hands out an ExternalConverter instance when asked.
 */
package com.lorvora.xizhiflexiblerichtextlib.jlatexmath.dynamic;

public interface ExternalConverterFactory {

    ExternalConverter getExternalConverter();
}
