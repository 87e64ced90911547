/*
 * Prepares HTML for display in two ways. createEmphasisSpans finds each emphasis_dot span in the
 * raw HTML and works out where its inner text landed in the already rendered SpannableString. It
 * then attaches one RadiusUnderDotSpan per character there. flattenTables rewrites every table
 * into one paragraph per row, with cells padded by &nbsp; so columns roughly line up. Both catch
 * exceptions: the emphasis pass returns the spans added so far, and flattening returns the input
 * unchanged.
 */
package com.renvivex.eclass.libhtml.utils

import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import com.renvivex.eclass.libhtml.span.RadiusUnderDotSpan
import java.util.regex.Pattern

class HtmlUtils {
    companion object {

        /**
         * regStr is compiled on every call, and replace follows Regex.replace rules, so $ and
         * backslash in it act as group references and escapes.
         */
        fun replaceRegex(regStr: String, replace: String, body: String): String {
            val regex = Regex(regStr)
            return regex.replace(body, replace)
        }

        /**
         * 强调点修改
         */
        @JvmStatic
        fun createEmphasisSpans(
            originText: String,
            spannable: SpannableString,
            textSize: Float,
            initialColor: Int
        ): List<RadiusUnderDotSpan> {
            val emphasisArr = mutableListOf<RadiusUnderDotSpan>()
            try {
                // 首先查找原文中 emphasis_dot 的所有匹配项
                val pattern = Pattern.compile("<span[^(data-label=)]*data-label=\"emphasis_dot\"[^>)]*>(.*?)</span>")
                val matcher = pattern.matcher(originText)
                while(matcher.find()) {
                    // Only the exact attribute-free opening tag is stripped; an opening tag with
                    // extra attributes stays in replace.
                    val replace = matcher.group().replace(Regex("<span data-label=\"emphasis_dot\">"), "")
                        .replace("</span>", "")
                    // 添加 Span
                    val startIndex = matcher.start()
                    // 在原文中，统计该 匹配项 之前同样的 匹配项 的数量
                    val findStrCount = countMatchesBefore(originText,replace,startIndex)
                    val originStr = spannable.toString()
                    val htmlText = Html.fromHtml(replace).toString()
                    // startIndex is where the span tag begins, so the count covers only earlier
                    // occurrences of the inner text. For example, with one earlier 好 the count is
                    // 1, and findMatchIndex picks the second 好 in the rendered text. If that
                    // occurrence does not exist, start is 0.
                    val start = findMatchIndex(findStrCount,originStr,htmlText)
                    val end = start + 1
                    // 根据 emphasis 的长度添加对应的 span
                    for (i in replace.indices) {
                        val span = RadiusUnderDotSpan(
                            textSize,
                            replace[i],
                            initialColor
                        )
                        emphasisArr.add(span)
                        spannable.setSpan(
                            span,
                            start + i,
                            end + i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
            return emphasisArr
        }

        // 表格数据拉平
        @JvmStatic
        fun flattenTables(htmlStr: String): String {
            try {
                // 去除换行信息
                val filteredStr = htmlStr.replace("\n", "")
                val pattern = Pattern.compile("<table[^>]*>(.*?)</table>")
                var matcher = pattern.matcher(filteredStr)

                var result = filteredStr
                while (matcher.find()) {
                    var matchString = matcher.group()

                    // 将标签中的属性去掉
                    val tableTag = Regex("<table[^>]*>")
                    matchString = matchString.replace(tableTag, "<table>")

                    val tbodyTag = Regex("<tbody[^>]*>")
                    matchString = matchString.replace(tbodyTag, "<tbody>")

                    val trTag = Regex("<tr[^>]*>")
                    matchString = matchString.replace(trTag, "<tr>")

                    val tdTag = Regex("<td[^>]*>")
                    matchString = matchString.replace(tdTag, "<td>")

                    val rowList = buildTableRows(matchString)
                    // The matched table is swapped for its rows, and the matcher is rebuilt on the
                    // new string because later positions have shifted.
                    result = result.replaceRange(
                        matcher.start(), matcher.end(),
                        rowList.joinToString(separator = "")
                    )
                    matcher = pattern.matcher(result)
                }

                return result
            } catch (e: Exception) {
                // 拉平表格出现问题，原字符串返回
                return htmlStr
            }
        }

        // 构建每行字符串数据
        private fun buildTableRows(matchString: String): List<String> {
            // 1、根据 <tr> 获取到所有 td 数组
            val tableContentList = mutableListOf<MutableList<String>>()
            // Rows and cells are matched lazily, so each ends at its first closing tag.
            val trPattern = Pattern.compile("<tr[^>]*>(.*?)</tr>")
            val tdPattern = Pattern.compile("<td[^>]*>(.*?)</td>")

            val trMatcher = trPattern.matcher(matchString)
            while (trMatcher.find()) {
                val tdMatcher = tdPattern.matcher(trMatcher.group())
                val tdList: MutableList<String> = mutableListOf()
                while (tdMatcher.find()) {
                    // 添加表格内容
                    tdList.add(
                        tdMatcher.group().replace(Regex("<td[^>]*>"), "")
                            .replace(Regex("</td>"), "")
                    )
                }
                tableContentList.add(tdList)
            }

            // 2、控制每行有相同的列数 列数取最大
            val maxColumn = tableContentList.map { it.size }.maxOrNull() ?: 0
            tableContentList.forEach {
                if (it.size < maxColumn) {
                    for (column in it.size until maxColumn) {
                        it.add("&nbsp;")
                    }
                }
            }
            // 3、控制每列有相同的宽度 列宽取最大
            for (i in 0 until maxColumn) {
                // Width is the longest trimmed cell in column i, counted in raw characters, so
                // tags and entities count too. Cells "ab" and "abcd" give 4, and both are padded
                // to 8.
                val maxWidth = tableContentList.map { it[i].trim().length }.maxOrNull() ?: 0
                tableContentList.forEach {
                    // padWithNbsp appends one &nbsp; per missing character of the untrimmed cell.
                    // For example, "ab" padded to 9 gets 7.
                    it[i] = padWithNbsp(it[i], maxWidth + 4)
                }
            }

            // Each row becomes one paragraph, with its cells separated by single spaces.
            val rowList = tableContentList.map { list ->
                list.joinToString(" ", "<p>", "</p>")
            }

            return rowList
        }

        // &nbsp; 填充
        private fun padWithNbsp(str: String, targetLength: Int): String {
            val sb = java.lang.StringBuilder(str)
            for (i in sb.length until targetLength) {
                sb.append("&nbsp;")
            }
            return sb.toString()
        }

        /**
         * 查找原字符串中正则匹配子字符串的索引位置
         * @param findIndex 需要获取到第几个索引，从 0 开始
         * @param str 原字符串
         * @param pattern 要匹配的子字符串
         */
        private fun findMatchIndex(findIndex: Int, str: String, pattern: String): Int {
            // 创建正则表达式模式对象
            val patt = Pattern.compile(pattern, Pattern.LITERAL)
            // 创建 Matcher 对象
            val matcher = patt.matcher(str)
            var index = 0
            // result stays 0 when fewer than findIndex+1 literal matches exist.
            var result = 0
            while (matcher.find()) {
                if (findIndex == index) {
                    result = matcher.start()
                    break
                }
                index += 1
            }
            return result
        }

        /**
         * 在原字符中计算 子字符串 出现数量
         * @param originStr 原字符串
         * @param patternStr 要匹配的字符串
         * @param limitIndex 结束索引
         */
        private fun countMatchesBefore(originStr: String, patternStr: String, limitIndex: Int): Int {
            // 创建正则表达式模式
            val pattern = Pattern.compile(patternStr, Pattern.LITERAL)
            // 创建 Matcher 对象以匹配字符串
            val matcher = pattern.matcher(originStr)

            // 计数器
            var count = 0

            // Non-overlapping literal occurrences are counted while their start is at or before
            // limitIndex.
            while (matcher.find()) {
                matcher.group()
                if (matcher.start() > limitIndex) {
                    break
                }
                count++
            }
            return count
        }
    }
}
