package com.renvivex.eclass.studentzone.vo.fomula

/**
 * 公式内容和在文本中的位置信息
 */
data class FormulaBean(
    var start:Int = 0,// 公式起始位置
    var end:Int = 0,// 公式截止位置
    var formulaId:String = "",// 公式对应的id
    var formulaSrc:String = ""
)
