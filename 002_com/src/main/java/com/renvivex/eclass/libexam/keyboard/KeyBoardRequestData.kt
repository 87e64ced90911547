/*
 * Serializable payload for keyboard messages; its body holds one keyboard action whose fields
 * default to empty strings rather than null.
 */
package com.renvivex.eclass.libexam.keyboard

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class KeyBoardRequestData : Serializable {
    var body: KeyBoardAction? = null
    override fun toString(): String {
        return "KeyBoardRequestData(body=$body)"
    }

    class KeyBoardAction : Serializable {
        var formulaSrc = ""
        var formula = ""
        /**
         * When serialized with Gson, this field is read and written under the key readFormulaId.
         */
        @SerializedName("readFormulaId")
        var formulaId = ""
        var type = ""
        var key = ""
        override fun toString(): String {
            return "KeyBoardAction(formula='$formula', formulaId='$formulaId', type='$type', key='$key')"
        }
    }
}
