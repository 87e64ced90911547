/*
 * One-method type: apply carries out whatever the implementer defines.
 */
package com.renvivex.libpostil.interfaces;

public interface IState {
    void apply();
}
