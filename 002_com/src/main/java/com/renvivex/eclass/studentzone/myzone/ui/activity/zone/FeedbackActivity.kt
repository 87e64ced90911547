/*
 * Collects a feedback message, checks it, and sends it through ZoneViewModel while a loading
 * overlay covers the screen. onCreate sets the layout before wiring the listeners, because each
 * listener looks up views from that layout by id. Typing updates a counter and enables the submit
 * button. Tapping submit runs checks on the trimmed text and only then calls submitFeedback, whose
 * observer removes the overlay and either closes the screen on success or shows an error toast.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.RepositoryData

class FeedbackActivity : StudentBaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    private val zoneViewModelDelegate = viewModelDelegate(ZoneViewModel::class)
    private val zoneViewModel by zoneViewModelDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        setLightStatusBar()
        bindListeners()
    }

    private fun bindListeners() {
        // Tapping this layout closes the screen without sending anything.
        findViewById<LinearLayout>(R.id.layoutFeedback).setOnClickListener {
            finish()
        }
        // The counter and button state use the raw length, spaces included, while the submit
        // checks use the trimmed text: for "  hi  " the counter shows 6/300 but only 2 characters
        // are checked.
        findViewById<EditText>(R.id.editTextFeedback).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val length = s.length
                findViewById<TextView>(R.id.tvContentCount).text = "$length/300"
                // An empty field disables submit; text made only of spaces still enables it, and
                // the empty check on submit then catches it.
                findViewById<TextView>(R.id.tvCommitFeedback).isEnabled = length > 0
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        findViewById<TextView>(R.id.tvCommitFeedback).setOnClickListener {
            val text = findViewById<EditText>(R.id.editTextFeedback)
            val content = text.text.trim()
            // The checks run in this order, so text that is both too long and contains emoji shows
            // only the length message.
            when {
                content.isEmpty() -> Toast.makeText(this, R.string.zone_feedback_empty, Toast.LENGTH_SHORT).show()
                content.length > 300 -> Toast.makeText(this, getString(R.string.zone_feedback_length_limit, 300), Toast.LENGTH_SHORT).show()
                content.toString().hasInvalidChars() -> Toast.makeText(this, R.string.zone_feedback_no_emoji, Toast.LENGTH_SHORT).show()
                else -> submitFeedback(content.toString())
            }
        }
    }

    private fun submitFeedback(content: String) {
        findViewById<FrameLayout>(R.id.ffRootLayout).addLoadingView()
        zoneViewModel.commitFeedback(content).observe(this, Observer {
            // Any status other than SUCCESS or ERROR, including null, changes nothing, so the
            // loading overlay stays until one of those two arrives.
            when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    findViewById<FrameLayout>(R.id.ffRootLayout).removeLoadingView()
                    Toast.makeText(this, R.string.zone_feedback_commit_success, Toast.LENGTH_SHORT).show()
                    finish()
                }
                RepositoryData.Status.ERROR -> {
                    findViewById<FrameLayout>(R.id.ffRootLayout).removeLoadingView()
                    Toast.makeText(this, R.string.common_request_error, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Returns true as soon as one char fails isAllowedChar; an empty string has no failing char
     * and gives false.
     */
    private fun String.hasInvalidChars(): Boolean {
        return !all { it.isAllowedChar() }
    }

    // Accepts only characters valid in XML 1.0 text; lone surrogates (emoji halves) are rejected
    private fun Char.isAllowedChar(): Boolean {
        // Every char from 0xD800 to 0xDFFF, plus 0xFFFE and 0xFFFF, falls outside all the ranges,
        // so both halves of an emoji's surrogate pair fail; for "a😀" the first half, 0xD83D,
        // returns false.
        return (0x0 == this.toInt()
                || 0x9 == this.toInt()
                || 0xA == this.toInt()
                || 0xD == this.toInt()
                || (0x20 <= this.toInt() && 0xD7FF >= this.toInt())
                || (0xE000 <= this.toInt() && 0xFFFD >= this.toInt())
                || (0x10000 <= this.toInt() && 0x10FFFF >= this.toInt()))
    }
}
