/*
 * Shows the speech SDK's RecognizerDialog and turns its JSON result chunks into candidate
 * sentences for a SpeechRecognizeListener. startRecognize clears the chunk list, attaches the
 * dialog listener, calls onStart and shows the dialog. Each onResult parses one chunk and appends
 * it to the shared list. When a parsed chunk has ls set, onRecognizeFinish builds the output and
 * calls onComplete. Errors are logged and reported through onError.
 */
package com.lorvora.xizhi_media

import android.content.Context
import android.os.Environment
import android.util.Log
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.lorvora.xizhi_media.bean.SpeechRecognizeResult

class SpeechRecognizeHelper(
    context: Context,
    listener: SpeechRecognizeListener
) {
    private var mContext = context
    private var mSpeechRecognizeListener: SpeechRecognizeListener = listener
    private val MAX_PARAGRAPHS = 4
    private val mInitListener = InitListener { code ->
        if (code != 0) {
            log("初始化失败，错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }

    // 存储实时识别结果
    private val mRecognizeResultList = mutableListOf<SpeechRecognizeResult>()

    /**
     * Built on first use in startRecognize, so these parameters are set once for every later
     * session.
     */
    private val mIatDialog: RecognizerDialog by lazy {
        RecognizerDialog(mContext, mInitListener).apply {
            setParameter("audio_format", "wav")
            val wavFile =
                "${Environment.getExternalStorageDirectory()}/msc/iat.wav"
            setParameter("asr_audio_path", wavFile)
            setParameter("asr_nbest", "2");
        }
    }

    private val mRecognizerDialogListener: RecognizerDialogListener =
        object : RecognizerDialogListener {
            override fun onResult(results: RecognizerResult, isLast: Boolean) {
                log(results.resultString)
                val result = fromJson(results.resultString, SpeechRecognizeResult::class.java)
                mRecognizeResultList.add(result)
                // Finishing depends on the parsed ls flag, not on the isLast argument.
                if (result.ls) {
                    onRecognizeFinish()
                }
            }

            override fun onError(error: SpeechError) {
                log(error.getPlainDescription(true))
                mSpeechRecognizeListener.onError()
            }
        }

    /**
     * 语音识别结束
     */
    private fun onRecognizeFinish() {
        val sseResult = mutableListOf<String>()
        // With four or fewer chunks every combination is kept; with more, only one sentence is
        // built, so the output stays small.
        if (mRecognizeResultList.size <= MAX_PARAGRAPHS) {
            val allParagraphList = mutableListOf<MutableList<String>>()
            for (i in 0 until mRecognizeResultList.size) {
                // Only the first word slot of each chunk is used, and an empty ws list throws
                // here.
                val paragraphList = mRecognizeResultList[i].ws[0].paragraphList
                allParagraphList.add(paragraphList)
            }
            // 匹配每一种组合
            sseResult.addAll(permutationAndCombination(allParagraphList))
        } else {
            val sentence = StringBuilder()
            mRecognizeResultList.forEach {
                // Keeps the first candidate of every word in each chunk, joined into one sentence.
                it.ws.forEach { word -> sentence.append(word.cw[0].w) }
            }
            sseResult.add(sentence.toString())
        }
        mSpeechRecognizeListener.onComplete(sseResult)
        log("onRecognizeFinish")
    }

    // 多个排列组合的情况
    private fun permutationAndCombination(allParagraphList: MutableList<MutableList<String>>): MutableList<String> {
        // Seeding with one empty string lets the first paragraph's candidates pass through
        // unchanged. No paragraphs gives [""], and any empty paragraph empties the result.
        var result = mutableListOf("")
        for (paragraph in allParagraphList) {
            result = permutationAndCombination(result, paragraph)
        }
        return result
    }

    // 两个列表的排列组合
    private fun permutationAndCombination(
        stringList: MutableList<String>,
        subStringList: MutableList<String>
    ): MutableList<String> {
        val result = mutableListOf<String>()
        // The result size is the product of the two sizes, with prefixes in the outer order. For
        // example, [x, y] and [1, 2] give x1, x2, y1, y2.
        for (subString in stringList) {
            for (string in subStringList) {
                result.add(subString + string)
            }
        }
        return result
    }

    /**
     * 开始语音识别
     */
    fun startRecognize() {
        // Clearing here keeps chunks from an earlier session out of this one.
        mRecognizeResultList.clear()
        mIatDialog.setListener(mRecognizerDialogListener)
        mSpeechRecognizeListener.onStart()
        mIatDialog.show()
    }

    interface SpeechRecognizeListener {
        fun onStart()//语音识别开始
        fun onComplete(sseResults: List<String>)//语音识别完成，返回结果
        fun onError()//语音识别出错
    }

    private fun log(output: String) {
        Log.d("SpeechRecognizeHelper", output)
    }
}
