/*
 * Reports the embedded keyboard's events as analytics events through FridayUtil: finishing input,
 * hiding the keyboard (tracked as editing again), choosing a key type and pressing a key. Showing
 * the keyboard reports nothing, and the class is open so a subclass can override any callback.
 */
package com.renvivex.eclass.studentzone.exercise.common.keyboard

import com.renvivex.eclass.libexam.common.callback.KeyBoardEventListener
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil

// 外部嵌入键盘，埋点由外部提供
open class KeyBoardEventHandler : KeyBoardEventListener() {

    override fun onResponse(data: KeyBoardResponseData) {
        FridayUtil.trackEvent("pad_spkey_input_complete_click")
    }

    override fun onShow() {
    }

    override fun onHide() {
        FridayUtil.trackEvent("pad_spkey_edit_again_click")
    }

    /**
     * The chosen type and the pressed key are sent as event properties under their FridayConstants
     * keys.
     */
    override fun onTypeInput(type: String) {
        FridayUtil.trackEventWithProps("pad_spkey_type_click", mapOf(
                FridayConstants.FridayEventProps.spkeyType to type
        ))
    }

    override fun onKeyPress(key: String) {
        FridayUtil.trackEventWithProps("pad_spkey_input_key_click", mapOf(
                FridayConstants.FridayEventProps.keyValue to key
        ))
    }

}
