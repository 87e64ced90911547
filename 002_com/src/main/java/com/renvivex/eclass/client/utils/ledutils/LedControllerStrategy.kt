/*
 * Device-specific LED operations that LedController forwards its calls to.
 */
package com.renvivex.eclass.client.utils.ledutils

interface LedControllerStrategy {
    fun openLed()

    fun closeLed()

    fun closeEClassLed()
}
