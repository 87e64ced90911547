package com.renvivex.eclass.studentzone.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.renvivex.eclass.libexam.common.callback.KeyBoardActionHandler
import com.renvivex.eclass.libexam.keyboard.KeyBoardRequestData
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.R

/**
 * The formula keyboard: edits one formula's LaTeX. Done sends the formula with its image back
 * through KeyBoardActionHandler (the answering screen stores it in its blank); closing hides it.
 */
class KeyBoardActivity : Activity() {

    companion object {
        private const val EXTRA_REQUEST = "keyboard_request"

        fun start(context: Activity, requestData: KeyBoardRequestData) {
            context.startActivity(Intent(context, KeyBoardActivity::class.java).putExtra(EXTRA_REQUEST, requestData))
        }
    }

    private lateinit var request: KeyBoardRequestData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keyboard)
        request = intent.getSerializableExtra(EXTRA_REQUEST) as? KeyBoardRequestData ?: KeyBoardRequestData()
        val input = findViewById<EditText>(R.id.keyboard_formula_input)
        input.setText(request.body?.formula.orEmpty())
        KeyBoardActionHandler.notifyShow()
        findViewById<TextView>(R.id.keyboard_done).setOnClickListener {
            val action = request.body ?: KeyBoardRequestData.KeyBoardAction()
            action.formula = input.text.toString().trim()
            action.formulaSrc = if (action.formula.isEmpty()) "" else StringUtils.latexImage(action.formula).orEmpty()
            request.body = action
            KeyBoardActionHandler.notifyResponse(KeyBoardResponseData().apply { data = request })
            finish()
        }
        findViewById<TextView>(R.id.keyboard_close).setOnClickListener {
            KeyBoardActionHandler.notifyHide()
            finish()
        }
    }
}
