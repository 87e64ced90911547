/*
 * Bundle keys that the builder writes and the fragment reads back.
 */
package com.renvivex.eclass.studentzone.ui.widget.dialog

const val PARAMS_KEY_CONTENT_RES = "params_key_content_res"

const val PARAMS_KEY_CANCEL_ABLE = "params_key_cancel_able"
