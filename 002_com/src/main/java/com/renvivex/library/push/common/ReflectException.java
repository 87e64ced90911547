/*
 * Unchecked wrapper that Reflector throws, so callers need not declare the underlying reflective
 * exceptions.
 */
package com.renvivex.library.push.common;

/**
 *  a Reflector runtime exception
 *
 */
final class ReflectException extends RuntimeException {

    public ReflectException() {
    }

    public ReflectException(Throwable e) {
        super(e);
    }

}
