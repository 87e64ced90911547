/*
 * Forwards LED on/off requests to a strategy chosen once, when the object first initialises, from
 * the device model; on devices that are neither model no strategy is set and every call does
 * nothing.
 */
package com.renvivex.eclass.client.utils.ledutils

import com.renvivex.eclass.client.utils.DeviceUtils

object LedController {
    private var strategy: LedControllerStrategy? = null

    init {
        if (DeviceUtils.isXp11()) {
            setStrategy(Xp11LedControllerStrategy())
        } else if (DeviceUtils.isXp12()) {
            setStrategy(Xp12LedControllerStrategy())
        }
    }

    private fun setStrategy(strategy: LedControllerStrategy) {
        this.strategy = strategy
    }

    private fun openLed() {
        strategy?.openLed()
    }

    private fun closeLed() {
        strategy?.closeLed()
    }

    // 0 = 关灯，1 = 开灯
    fun setLedState(state: Int) {
        // Any state other than 0 or 1 is ignored.
        when (state) {
            0 -> closeLed()
            1 -> openLed()
        }
    }

    // 只关闭课堂灯。
    fun closeEClassLed() {
        strategy?.closeEClassLed()
    }
}
