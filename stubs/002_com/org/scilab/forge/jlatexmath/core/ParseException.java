/*
 * Stand-in for the Android port of jlatexmath: a formula that can't be read.
 */
package org.scilab.forge.jlatexmath.core;

public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }
}
