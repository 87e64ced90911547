/*
 * Handles <Formula ...>id</Formula> placeholders in answer HTML and decodes base64 images into
 * bitmaps. parseFormulas finds each placeholder with its offsets and trimmed id. fillFormulas uses
 * that list to replace placeholders with img tags built from BlankFormulaCache rows, which come
 * from StudentDBHelper for a task or from the caller's list. showKeyboard opens KeyBoardActivity
 * with a formula taken from the caller or from the same database cache, and buildFormulaTag writes
 * a tag that parseFormulas can read.
 */
package com.renvivex.eclass.studentzone.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.renvivex.eclass.libexam.keyboard.KeyBoardRequestData
import com.renvivex.eclass.studentzone.activity.KeyBoardActivity
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.vo.fomula.FormulaBean
import java.util.regex.Pattern

class FormulaUtils {

    companion object {
        /**
         * 将base64转bitmap
         */
        fun decodeBase64Bitmap(string: String): Bitmap {
            var bitmap: Bitmap? = null
            try {
                // Only the text after the first comma is decoded, as in a data URI of the form
                // data:image/png;base64,<payload>; input with no comma makes split[1] throw, and
                // that exception is caught.
                val split = string.split(",").toTypedArray()
                val decode = Base64.decode(split[1], Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any failure, including bytes that decodeByteArray cannot turn into an image, falls
            // back to a 1x1 RGB_565 bitmap, so the method never returns null.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
            }
            return bitmap!!
        }

        /**
         * 解析所有标记格式化数学公式
         */
        fun parseFormulas(body: String): List<FormulaBean> {
            val queryFormula = mutableListOf<FormulaBean>()
            if (body.isNotBlank()) {
                val replaceRegex = Regex("<Formula.*?>")
                // Both quantifiers are lazy, so adjacent tags match separately; because . does not
                // match line breaks, a tag whose text spans lines is not found.
                val pattern = Pattern.compile("<Formula.*?>(.*?)</Formula>")
                val matcher = pattern.matcher(body)
                while (matcher.find()) {
                    val formulaBean = FormulaBean()
                    // start and end are offsets of the whole tag in body; for a<Formula
                    // x>12</Formula> they are 1 and 24, and the id is 12.
                    formulaBean.start = matcher.start()
                    formulaBean.end = matcher.end()
                    val formula = body.substring(formulaBean.start, formulaBean.end)
                    val formulaId = formula.replace(replaceRegex, "")
                        .replace("</Formula>", "")
                    formulaBean.formulaId = formulaId.trim()
                    queryFormula.add(formulaBean)
                }
            }
            return queryFormula
        }

        /**
         * 展示公式编辑器
         */
        fun showKeyboard(
            context: Activity,
            taskId: String,
            formulaId: String,
            formulaSrc: String?
        ) {
            // 如果没有taskId,那么认为是仅仅输入公式编辑,上层传递formulaSrc。
            // 此时认为输入新的公式
            if (taskId.isBlank()) {
                val requestData = KeyBoardRequestData()
                val action = KeyBoardRequestData.KeyBoardAction()
                action.formula = formulaSrc ?: ""
                action.formulaId = formulaId
                requestData.body = action
                KeyBoardActivity.start(context, requestData)
                return
            }

            val formulaCache =
                StudentDBHelper.getDatabase()?.blankFormulaDao()?.queryBlankFormulaByTaskAndQuestion(
                    taskId,
                    formulaId
                )
            // No database, no cache row, or a blank stored formula ends the call without opening
            // the keyboard.
            val formula = formulaCache?.formula
            if (formula.isNullOrBlank()) {
                return
            }

            val requestData = KeyBoardRequestData()
            val action = KeyBoardRequestData.KeyBoardAction()
            action.formula = formula
            action.formulaId = formulaId
            requestData.body = action
            KeyBoardActivity.start(context, requestData)
        }

        /**
         * 填充作答数学公式
         */
        fun fillFormulas(
            body: String,
            taskId: String? = null,
            formulas: List<BlankFormulaCache>? = null
        ): String {
            var res = body
            val queryFormula = parseFormulas(body)

            var formulaCacheList: List<BlankFormulaCache>? = null
            // A non-blank taskId takes precedence: all caches of that task are loaded and the
            // formulas argument is ignored; a null database leaves the list null, so nothing is
            // replaced.
            if (!taskId.isNullOrBlank()) {
                formulaCacheList =
                    StudentDBHelper.getDatabase()?.blankFormulaDao()?.queryBlankFormulasByTask(
                        taskId
                    )
            } else {
                formulaCacheList = formulas ?: emptyList()
            }

            if (queryFormula.isNotEmpty()) {
                queryFormula.forEach { bean ->
                    var formula = formulaCacheList?.find { bean.formulaId == it.formulaId }
                    if (formula != null) {
                        val replaceStr =
                            "<img src=\"${formula.formulaSrc}\" data-latex=\"${formula.formula}\">"
                        val pattern =
                            Pattern.compile("<Formula[^>]*>${bean.formulaId}</Formula>")
                        // The tag is searched again in res instead of using bean.start and
                        // bean.end, because each earlier replacement changes the string's length
                        // and shifts later offsets; duplicate ids are replaced one per bean, first
                        // occurrence first.
                        val matcher = pattern.matcher(res)
                        if (matcher.find()) {
                            val start = matcher.start()
                            val end = matcher.end()
                            res = res.replaceRange(start, end, replaceStr)
                        }
                    }
                }
            }
            return res
        }

        /**
         * 构建formula标记
         */
        fun buildFormulaTag(formulaId: String): String {
            // Writes the tag without attributes, which <Formula.*?> in parseFormulas still
            // matches.
            return "<Formula>${formulaId}</Formula>"
        }
    }
}
