package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview

import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection
import com.lorvora.xizhiflexiblerichtextlib.bean.IndexSectionBean

/** The sections in text order, without nulls. */
fun unionColoredInputSectionBeanList(list: List<ColoredSection?>?): MutableList<ColoredSection> =
    list.orEmpty().filterNotNull().sortedBy { it.start }.toMutableList()

/** Shifts the start of a section that overlaps the one before it to that one's end. */
fun offsetColoredInputSectionBeanList(list: List<ColoredSection>) {
    for (i in 1 until list.size) {
        if (list[i].start < list[i - 1].end) list[i].start = list[i - 1].end
    }
}

/**
 * Cuts the text at the section bounds (pieces into stringList, their ranges into indexList) and
 * returns it with each section's piece wrapped in its colour tags.
 */
fun getColoredStr(
    text: String, stringList: MutableList<String>, indexList: MutableList<IndexSectionBean>,
    sections: List<ColoredSection>
): String {
    val result = StringBuilder()
    var last = 0
    fun piece(start: Int, end: Int, section: ColoredSection?) {
        if (end <= start) return
        val s = text.substring(start, end)
        stringList.add(s)
        indexList.add(IndexSectionBean(start, end))
        result.append(if (section == null) s else wrap(s, section))
    }
    for (section in sections) {
        if (section.start < last || section.end > text.length) continue
        piece(last, section.start, null)
        piece(section.start, section.end, section)
        last = maxOf(last, section.end)
    }
    piece(last, text.length, null)
    return result.toString()
}

private fun wrap(s: String, section: ColoredSection): String {
    var out = s
    if (!section.backgroundColor.isNullOrEmpty()) out = "[background-color=${section.backgroundColor}]$out[/background-color]"
    if (!section.color.isNullOrEmpty()) out = "[color=${section.color}]$out[/color]"
    return out
}

/** Whether every section lies inside the text that indexList covers. */
fun checkColoredInputSectionBeanList(indexList: List<IndexSectionBean>, sections: List<ColoredSection>): Boolean {
    val length = indexList.lastOrNull()?.end ?: 0
    return sections.all { it.start in 0..it.end && it.end <= length }
}

/** Whether no two sections overlap. */
fun scanItems(sections: List<ColoredSection>): Boolean =
    sections.zipWithNext().all { (a, b) -> b.start >= a.end }

/** The sections with the text's colours where a section names none. */
fun loadFormulaList(
    stringList: List<String>, sections: List<ColoredSection>, indexList: List<IndexSectionBean>,
    textColor: String, textBackgroundColor: String
): MutableList<ColoredSection> = sections.map {
    ColoredSection(it.start, it.end, it.color ?: textColor, it.backgroundColor ?: textBackgroundColor)
}.toMutableList()

fun getColoredTextStr(prefix: String?, suffix: String?): String = (prefix ?: "") + (suffix ?: "")

/** Formulas that no tag coloured take the text's colour and background. */
fun processFormulaColor(sections: List<ColoredSection>?, text: QTextWithFormula, textColor: Int, backgroundColor: Int) {
    for (formula in text.formulas) {
        if (formula.tintColor == 0) formula.tintColor = textColor
        if (formula.backgroundColor == 0) formula.backgroundColor = backgroundColor
    }
}
